/*
 * Same flow as DeleteGenreJob, but for several genres: each is renamed to "Other" in turn, and the
 * filter is cleared only if it names one of them.
 */
package app.ui2

import android.content.Context
import android.widget.Toast
import com.opensource.i2pradio.R

class DeleteGenresJob(private val genres: List<String>, private val fragment: FavoritesFragment, private val onDone: () -> Unit) {
    suspend fun run() {
        // A failing rename throws out of run, leaving later genres unrenamed and onDone uncalled.
        for (g in genres) fragment.repository.renameGenre(g, "Other")
        if (!fragment.isAdded) return
        val filter = fragment.genreFilter
        if (filter != null && filter in genres) {
            fragment.genreFilter = null
            fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putString("genre_filter", null).apply()
            fragment.reload()
        }
        fragment.updateGenreUi()
        if (!fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getBoolean("toast_messages_disabled", false))
            // The count is the list size, so a duplicate counts twice and an empty list reports 0.
            Toast.makeText(fragment.requireContext(), fragment.getString(R.string.genres_deleted, genres.size), Toast.LENGTH_SHORT).show()
        onDone()
    }
}
