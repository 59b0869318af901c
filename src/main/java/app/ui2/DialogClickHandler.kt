/*
 * Handles the confirm button of several dialogs, choosing an action by kind and casting the three
 * untyped slots to what that kind needs. Kinds 0 and 1 start genre deletion jobs, 2 applies and
 * saves a favorites genre filter and searches again, 3 either counts or reloads stations, 4 checks
 * and saves an app-lock password, and any other kind sets the registry genre filter. The clicked
 * button index is never read; the selections come from the slots.
 */
package app.ui2

import settings.SettingsFragment
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Toast
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import app.discovery.RegistryOnlyFragment
import app.security.PasswordUtil
import app.util.SettingsHelpers
import com.google.android.material.checkbox.MaterialCheckBox
import com.opensource.i2pradio.R
import com.opensource.i2pradio.data.RadioStation
import com.google.android.material.textfield.TextInputEditText
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DialogClickHandler(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) : DialogInterface.OnClickListener {
    /**
     * A handler built with slots of the wrong types for its kind fails with ClassCastException
     * only when clicked.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                val fragment = first as FavoritesFragment
                val genres = second as List<String>
                val onDone = third as () -> Unit
                // The job runs in the fragment's lifecycle scope on the main dispatcher, so it is
                // cancelled if the fragment is destroyed. onDone is handed to the job.
                fragment.lifecycleScope.launch(Dispatchers.Main) { DeleteGenresJob(genres, fragment, onDone).run() }
            }
            1 -> {
                val fragment = first as FavoritesFragment
                val genre = second as String
                val onDone = third as () -> Unit
                // Single-genre counterpart of kind 0. Note that the constructor argument order
                // differs (fragment first).
                fragment.lifecycleScope.launch(Dispatchers.Main) { DeleteGenreJob(fragment, genre, onDone).run() }
            }
            2 -> {
                val fragment = first as FavoritesFragment
                // The Ref element is the label picked in the dialog, or null if none was picked.
                val selected = second as Ref.ObjectRef<String?>
                val selectedLabel = third as String
                // Picking the active label again clears the filter; localized labels map to English genre keys
                fragment.selectedGenre =
                    if (selected.element == selectedLabel) null
                    else when (val genre = selected.element) {
                        null -> null
                        fragment.getString(R.string.genre_alternative) -> "Alternative"
                        fragment.getString(R.string.genre_ambient) -> "Ambient"
                        fragment.getString(R.string.genre_blues) -> "Blues"
                        fragment.getString(R.string.genre_christian) -> "Christian"
                        fragment.getString(R.string.genre_classical) -> "Classical"
                        fragment.getString(R.string.genre_comedy) -> "Comedy"
                        fragment.getString(R.string.genre_country) -> "Country"
                        fragment.getString(R.string.genre_dance) -> "Dance"
                        fragment.getString(R.string.genre_edm) -> "EDM"
                        fragment.getString(R.string.genre_electronic) -> "Electronic"
                        fragment.getString(R.string.genre_folk) -> "Folk"
                        fragment.getString(R.string.genre_funk) -> "Funk"
                        fragment.getString(R.string.genre_gospel) -> "Gospel"
                        fragment.getString(R.string.genre_hip_hop) -> "Hip Hop"
                        fragment.getString(R.string.genre_indie) -> "Indie"
                        fragment.getString(R.string.genre_jazz) -> "Jazz"
                        fragment.getString(R.string.genre_k_pop) -> "K-Pop"
                        fragment.getString(R.string.genre_latin) -> "Latin"
                        fragment.getString(R.string.genre_lo_fi) -> "Lo-Fi"
                        fragment.getString(R.string.genre_metal) -> "Metal"
                        fragment.getString(R.string.genre_news) -> "News"
                        fragment.getString(R.string.genre_oldies) -> "Oldies"
                        fragment.getString(R.string.genre_pop) -> "Pop"
                        fragment.getString(R.string.genre_punk) -> "Punk"
                        fragment.getString(R.string.genre_rnb) -> "R&B"
                        fragment.getString(R.string.genre_reggae) -> "Reggae"
                        fragment.getString(R.string.genre_rock) -> "Rock"
                        fragment.getString(R.string.genre_soul) -> "Soul"
                        fragment.getString(R.string.genre_sports) -> "Sports"
                        fragment.getString(R.string.genre_talk) -> "Talk"
                        fragment.getString(R.string.genre_world) -> "World"
                        // Labels are compared to the string resources in order. For example,
                        // picking the localized Jazz label while another filter is active stores
                        // "Jazz". A label that matches no resource falls to else and is stored
                        // unchanged.
                        fragment.getString(R.string.genre_other) -> "Other"
                        else -> genre
                    }
                // Saves the filter so it can be read back later. Passing a null value to putString
                // removes the key, so clearing the filter also clears the saved value.
                fragment.requireContext()
                    .getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                    .edit { putString("genre_filter", fragment.selectedGenre) }
                // Results and the search text are cleared before searchStations runs, so the new
                // search uses only the genre filter.
                fragment.clearResults()
                fragment.searchQuery = ""
                fragment.searchInput.setText("")
                fragment.searchStations()
            }
            3 -> {
                val checkbox = first as MaterialCheckBox
                val fragment = second as SettingsFragment
                val stations = third as List<RadioStation>
                // If the box is checked, a coroutine handles the stations. Otherwise they are
                // reloaded at once with the flag set to false.
                if (checkbox.isChecked) {
                    // The context is captured before launching. requireContext would throw if it
                    // were called after the fragment detached.
                    val context = fragment.requireContext()
                    fragment.lifecycleScope.launch { CountDialogCoroutine(fragment, context, stations).run() }
                } else {
                    fragment.reloadStations(stations, false)
                }
            }
            4 -> {
                val passwordInput = first as TextInputEditText
                val confirmInput = second as TextInputEditText
                val fragment = third as SettingsFragment
                val pw1 = passwordInput.text.toString()
                val pw2 = confirmInput.text.toString()
                // The minimum length is 4, so "abc" is rejected and "abcd" goes on to the match
                // check.
                if (pw1.length < 4) {
                    // The toast is skipped when toast_messages_disabled is true; it is shown by
                    // default.
                    if (!SettingsHelpers.getBooleanPref(fragment, "DeutsiaRadioPrefs", Context.MODE_PRIVATE, "toast_messages_disabled", false)) {
                        Toast.makeText(fragment.requireContext(), R.string.pw_min_length, Toast.LENGTH_SHORT).show()
                    }
                    // Turns the switch back off so it does not show the lock as enabled when no
                    // password was saved. The safe call skips this if the switch is null.
                    fragment.appLockSwitch?.isChecked = false
                } else if (pw1 != pw2) {
                    if (!SettingsHelpers.getBooleanPref(fragment, "DeutsiaRadioPrefs", Context.MODE_PRIVATE, "toast_messages_disabled", false)) {
                        Toast.makeText(fragment.requireContext(), R.string.pw_no_match, Toast.LENGTH_SHORT).show()
                    }
                    fragment.appLockSwitch?.isChecked = false
                } else {
                    // The password is stored before app_lock_enabled is set, so the flag is
                    // written only after storePassword returns.
                    PasswordUtil.storePassword(fragment.requireContext(), pw1)
                    fragment.requireContext()
                        .getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                        .edit { putBoolean("app_lock_enabled", true) }
                    // Both rows are refreshed after the flag is written, so they read the new lock
                    // state.
                    fragment.refreshAppLockRows()
                    fragment.updateRadioBrowserRowState()
                    // Reads the same toast preference directly rather than through
                    // SettingsHelpers.
                    if (!fragment.requireContext()
                            .getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                            .getBoolean("toast_messages_disabled", false)
                    ) {
                        Toast.makeText(fragment.requireContext(), R.string.app_lock_enabled_msg, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            else -> {
                val selected = first as Ref.ObjectRef<Int?>
                val options = second as List<String>
                val fragment = third as RegistryOnlyFragment
                val index = selected.element
                // A null index means no genre: the filter is cleared and the chip is hidden.
                if (index == null) {
                    fragment.viewModel.clearFilter()
                    fragment.genreFilterChip.visibility = View.GONE
                } else {
                    // The index must be within options, or the lookup throws
                    // IndexOutOfBoundsException.
                    val genreLabel = options[index]
                    fragment.viewModel.setFilter(genreLabel)
                    fragment.genreFilterChip.text = genreLabel
                    fragment.genreFilterChip.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Reorders the arguments to (selected, options, fragment) to match the casts in the else
     * branch; kind 5 routes to that branch.
     */
    constructor(selected: Ref.ObjectRef<Int?>, fragment: RegistryOnlyFragment, options: List<String>) :
        this(selected, options, fragment, 5)
}
