/*
 * Handles clicks for several views, picked by the integer type, after casting target to the class
 * that branch needs; the clicked View argument is never read. Types 4, 7 and 8 forward to an
 * optional click lambda on a status view. Type 5 resets the equalizer and its effects to zero, and
 * type 6 selects every genre. All other types, including 9 to 12 and any value below 4, clear a
 * FilterAdapter selection.
 */
package app.ui

import android.content.Context
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.opensource.i2pradio.R
import com.opensource.i2pradio.ui.CustomProxyStatusView
import com.opensource.i2pradio.ui.SleepTimerStatusView
import com.opensource.i2pradio.ui.TorStatusView
import app.ui2.Action
import app.ui2.EqualizerFragment
import app.ui2.GenreListAdapter
import app.discovery.FilterAdapter
import app.audio.EqualizerManager
import app.util.SettingsHelpers
import kotlin.jvm.internal.Ref

/**
 * type and target are fixed at construction and must match. A wrong target class throws
 * ClassCastException on click.
 */
class ClickDispatcher(
    @JvmField val type: Int,
    @JvmField val target: Any
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            4 -> {
                (target as CustomProxyStatusView).statusClickAction?.invoke()
            }
            // The first five entries of bandLevels are zeroed and applied, whatever bandCount is.
            5 -> {
                val fragment = target as EqualizerFragment
                val manager: EqualizerManager = fragment.manager
                for (i in 0 until 5) {
                    manager.bandLevels[i] = 0
                }
                manager.apply()
                // Reset the persisted bass boost and virtualizer strengths
                val context = manager.context
                // Both effect strengths are stored as 0 in DeutsiaRadioPrefs through two separate
                // apply() edits, which write asynchronously.
                context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                    .edit().putInt("bass_boost_strength", 0).apply()
                context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                    .edit().putInt("virtualizer_strength", 0).apply()
                // When a hardware equalizer exists, each of its bandCount bands is also set to
                // level 0 directly.
                manager.equalizer?.let { eq ->
                    val numBands = manager.bandCount

                    for (i in 0 until numBands) {
                        eq.setBandLevel(i.toShort(), 0.toShort())
                    }
                }
                // A failure while setting an effect strength is logged and swallowed, so the UI
                // reset below still runs.
                try {
                    manager.bassBoost?.setStrength(0.toShort())
                    manager.virtualizer?.setStrength(0.toShort())
                } catch (e: Exception) {
                    SettingsHelpers.error("Error resetting effects: ", e.message, "EqualizerManager")
                }
                fragment.syncUi()
                // The false argument sets the custom preset label without filtering the dropdown
                // list.
                fragment.presetDropdown.setText(fragment.getString(R.string.custom_preset), false)
                // Each slider is moved to 0 only for an effect the manager reports as available.
                if (manager.bassBoostAvailable) {
                    manager.setBassBoostStrength(0.toShort())
                    fragment.bassBoostSlider.value = 0f
                }
                if (manager.virtualizerAvailable) {
                    manager.setVirtualizerStrength(0.toShort())
                    fragment.surroundSoundSlider.value = 0f
                }
            }
            6 -> {
                // The adapter is read from the ObjectRef at click time, so whatever element it
                // holds then is used.
                val ref = target as Ref.ObjectRef<*>
                val adapter = ref.element as GenreListAdapter
                val selected = adapter.selectedGenres
                // The selection is replaced with every genre, the list is redrawn, and only then
                // is onSelectionChanged invoked.
                selected.clear()
                selected.addAll(adapter.genres)
                adapter.notifyDataSetChanged()
                adapter.onSelectionChanged.invoke()
            }
            7 -> {
                (target as SleepTimerStatusView).clickAction?.invoke()
            }
            8 -> {
                val torStatusView = target as TorStatusView
                torStatusView.statusClickAction?.invoke()
            }
            9 -> {
                // Types 9 to 12 and the else branch all do the same thing: set selectedIndex to
                // -1, refresh the adapter, and call onSelect, cast to Action, with null.
                val adapter = target as FilterAdapter
                adapter.selectedIndex = -1
                adapter.refresh()
                (adapter.onSelect as Action).invoke(null)
            }
            10 -> {
                val adapter = target as FilterAdapter
                adapter.selectedIndex = -1
                adapter.refresh()
                (adapter.onSelect as Action).invoke(null)
            }
            11 -> {
                val adapter = target as FilterAdapter
                adapter.selectedIndex = -1
                adapter.refresh()
                (adapter.onSelect as Action).invoke(null)
            }
            12 -> {
                val adapter = target as FilterAdapter
                adapter.selectedIndex = -1
                adapter.refresh()
                (adapter.onSelect as Action).invoke(null)
            }
            else -> {
                // This branch is reached by any type not listed above, including values below 4.
                val adapter = target as FilterAdapter
                adapter.selectedIndex = -1
                adapter.refresh()
                (adapter.onSelect as Action).invoke(null)
            }
        }
    }
}
