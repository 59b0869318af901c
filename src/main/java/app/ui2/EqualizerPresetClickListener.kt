/*
 * Applies an equalizer preset picked from the dropdown. It sets the preset on the live equalizer
 * and saves the preset number in shared preferences. It then reads the resulting band levels back
 * into equalizerManager, persists them, and refreshes the sliders. updatingUi stays true
 * throughout, so the band slider listeners ignore the slider changes made here.
 */
package app.ui2

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.AdapterView
import java.util.Objects

class EqualizerPresetClickListener(val equalizerFragment: EqualizerFragment) : AdapterView.OnItemClickListener {

    override public fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 is the header entry, presets start at position 1
        if (position == 0) return
        val fragment = equalizerFragment
        fragment.updatingUi = true
        // Dropdown position 3 maps to preset 2.
        val preset = (position - 1).toShort()
        val equalizerManager = fragment.equalizerManager
        val equalizer = equalizerManager.equalizer
        // With no equalizer, nothing is applied or saved, but the sliders are still refreshed
        // below.
        if (equalizer != null) {
            try {
                equalizer.usePreset(preset)

                equalizerManager.context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putInt("equalizer_preset", preset.toInt()).apply()

                val equalizer2 = equalizerManager.equalizer
                if (equalizer2 != null) {
                    // The levels are read back so the stored bands match what the preset set, and
                    // only five bands are copied.
                    for (i in 0..4) {
                        val level = equalizer2.getBandLevel(equalizerManager.bandIndices[i].toShort())
                        equalizerManager.bandLevels[i] = level
                    }
                }
                equalizerManager.persistBands()

                // Looks up the applied preset's name; the result is not used
                Objects.toString(equalizerManager.presetNames.getOrNull(preset.toInt()))
            } catch (e: Exception) {
                // A failure at any step skips the steps after it, but the sliders are still
                // refreshed and updatingUi is reset below.
                Log.e("EqualizerManager", "Failed to apply preset", e)
            }
        }
        fragment.updateBandSliders()
        fragment.updatingUi = false
    }
}
