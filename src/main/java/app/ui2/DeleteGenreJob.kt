/*
 * Removes a genre by renaming it to "Other" in the repository. It then clears that genre if it is
 * the active filter, refreshes the genre UI, shows a toast unless toasts are disabled and calls
 * onDone.
 */
package app.ui2

import android.content.Context
import android.widget.Toast
import com.opensource.i2pradio.R

class DeleteGenreJob(private val fragment: FavoritesFragment, private val genre: String, private val onDone: () -> Unit) {
    suspend fun run() {
        fragment.repository.renameGenre(genre, "Other")
        // If the fragment detached during the rename, the UI steps and onDone are skipped.
        if (!fragment.isAdded) return
        if (fragment.genreFilter == genre) {
            fragment.genreFilter = null
            fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putString("genre_filter", null).apply()
            fragment.reload()
        }
        fragment.updateGenreUi()
        if (!fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getBoolean("toast_messages_disabled", false))
            Toast.makeText(fragment.requireContext(), fragment.getString(R.string.genre_deleted, genre), Toast.LENGTH_SHORT).show()
        onDone()
    }
}
