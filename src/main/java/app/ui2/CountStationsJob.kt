/*
 * Looks up how many stations carry a genre, then asks the user to confirm removing it, showing
 * that count. Confirming starts DeleteGenreJob in the fragment's lifecycle scope with the same
 * genre and callback; cancelling runs nothing, so onDone is skipped.
 */
package app.ui2

import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.opensource.i2pradio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CountStationsJob(private val fragment: FavoritesFragment, private val genre: String, private val onDone: () -> Unit) {
    suspend fun run() {
        val count = try {
            withContext(Dispatchers.IO) { fragment.repository.getStationCountByGenre(genre) }
        } catch (e: Exception) { 0 }
        if (!fragment.isAdded) return
        MaterialAlertDialogBuilder(fragment.requireContext())
            .setTitle(fragment.getString(R.string.remove_genre_title))
            .setMessage(fragment.getString(R.string.remove_genre_confirm, genre, count))
            .setPositiveButton(fragment.getString(R.string.delete_genre)) { _, _ ->
                fragment.lifecycleScope.launch { DeleteGenreJob(fragment, genre, onDone).run() }
            }
            .setNegativeButton(fragment.getString(R.string.cancel), null)
            .show()
    }
}
