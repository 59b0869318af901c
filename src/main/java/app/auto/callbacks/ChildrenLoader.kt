/*
 * Answers a media browser's request for a folder's children. The root yields two browsable
 * folders, and each folder yields its saved stations, favourites or all, through
 * DeutsiaMediaLibraryService's helpers. The result carries the caller's params.
 */
package app.auto.callbacks

import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import com.google.common.collect.ImmutableList
import com.opensource.i2pradio.R
import com.opensource.i2pradio.auto.DeutsiaMediaLibraryService
import java.util.concurrent.Callable

/** The children of a browsed folder: root gives Favorites and All stations, those give their stations. */
class ChildrenLoader(
    private val parentId: String,
    private val service: DeutsiaMediaLibraryService,
    private val params: MediaLibraryService.LibraryParams?
) : Callable<LibraryResult<ImmutableList<MediaItem>>> {
    override fun call(): LibraryResult<ImmutableList<MediaItem>> {
        // An unknown parent id returns RESULT_ERROR_BAD_VALUE at once, before any station is
        // loaded.
        val items = when (parentId) {
            "root" -> listOf(
                DeutsiaMediaLibraryService.createBrowsableItem("favorites", service.getString(R.string.aa_favorites)),
                DeutsiaMediaLibraryService.createBrowsableItem("all_stations", service.getString(R.string.aa_all_stations)))
            "favorites" -> DeutsiaMediaLibraryService.loadBrowseItems(service, true)
            "all_stations" -> DeutsiaMediaLibraryService.loadBrowseItems(service, false)
            else -> return LibraryResult.ofError(LibraryResult.RESULT_ERROR_BAD_VALUE)
        }
        return LibraryResult.ofItemList(items, params)
    }
}
