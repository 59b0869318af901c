package app.ui2

import androidx.core.view.isVisible
import com.google.android.material.button.MaterialButton
import com.opensource.i2pradio.ui.MaxHeightRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reloads the genre list for the management view in the background. It keeps only selections whose
 * genre still exists, switches between the list and its empty view, and then refreshes the
 * selection controls.
 */
internal suspend fun FavoritesFragment.updateGenreList(adapter: GenreListAdapter, emptyView: android.widget.TextView, genreList: MaxHeightRecyclerView, countText: android.widget.TextView, selectAll: MaterialButton, remove: MaterialButton, close: MaterialButton) {
    val genres = try {
        withContext(Dispatchers.IO) { repository.loadGenres() }
    } catch (e: Exception) {
        emptyList()
    }.filter { !it.isBlank() && it != "Other" }
        .sorted()

    // This check runs after the suspending load, so no view is touched once the fragment has
    // detached.
    if (!isAdded) return

    adapter.genres.clear()
    adapter.genres.addAll(genres)
    // Selections whose genre has disappeared are dropped. If none remain, selection mode is turned
    // off.
    adapter.selectedGenres.retainAll(adapter.genres.toSet())
    if (adapter.selectedGenres.isEmpty()) {
        adapter.selectionMode = false
    }
    adapter.notifyDataSetChanged()
    emptyView.isVisible = genres.isEmpty()
    genreList.isVisible = genres.isNotEmpty()

    updateSelectionState(adapter, countText, selectAll, remove, close)
}
