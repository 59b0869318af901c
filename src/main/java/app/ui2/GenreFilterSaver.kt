package app.ui2

import android.content.Context
import android.widget.Toast
import com.opensource.i2pradio.R

/**
 * Renames a genre in the repository and, if it was the active filter, makes the new name the saved
 * filter before refreshing the genre UI and running onDone.
 */
internal suspend fun FavoritesFragment.saveGenreFilter(oldGenre: String, newGenre: String, onDone: () -> Unit) {
    repository.renameGenre(oldGenre, newGenre)
    // The rename suspends, so the fragment may have been detached by the time it returns.
    // requireContext would then throw.
    if (!isAdded) return
    // The saved preference and the reload change only when the renamed genre was the one being
    // filtered on.
    if (genreFilter == oldGenre) {
        genreFilter = newGenre
        requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .edit()
            .putString("genre_filter", newGenre)
            .apply()
        reload()
    }
    updateGenreUi()
    if (!requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("toast_messages_disabled", false)) {
        Toast.makeText(
            requireContext(),
            getString(R.string.genre_updated),
            Toast.LENGTH_SHORT
        ).show()
    }
    onDone()
}
