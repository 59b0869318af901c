/*
 * Resolves media ids for the library session in one of two modes, set by the constructor, and runs
 * as a Callable on the service executor for LibrarySessionCallback. Mode 0 turns a browse id into
 * a single item wrapped in a LibraryResult. Mode 1 turns a controller's added items into playable
 * station items and tells the service's station listener about each one.
 */
package app.auto.callbacks

import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import com.opensource.i2pradio.R
import com.opensource.i2pradio.auto.DeutsiaMediaLibraryService
import java.util.ArrayList
import java.util.concurrent.Callable

class ItemLoader : Callable<Any?> {
    private val mode: Int
    private val service: DeutsiaMediaLibraryService
    private val input: Any

    // mode 0: looks up a single item, input is its media id
    // mode 1: resolves the media items a controller adds, input is the item list
    constructor(input: String, service: DeutsiaMediaLibraryService) {
        this.mode = 0; this.input = input; this.service = service
    }
    constructor(service: DeutsiaMediaLibraryService, input: MutableList<MediaItem>) {
        this.mode = 1; this.service = service; this.input = input
    }

    override fun call(): Any? {
        if (mode == 0) {
            val item: MediaItem? = when (val id = input as String) {
                "root" -> DeutsiaMediaLibraryService.createRootItem(service)
                "favorites" -> DeutsiaMediaLibraryService.createBrowsableItem("favorites", service.getString(R.string.aa_favorites))
                "all_stations" -> DeutsiaMediaLibraryService.createBrowsableItem("all_stations", service.getString(R.string.aa_all_stations))
                else -> if (id.startsWith("station:")) service.findStation(id)?.let { DeutsiaMediaLibraryService.toMediaItem(it) } else null
            }
            // Unknown ids, and station ids that findStation cannot match, give
            // RESULT_ERROR_BAD_VALUE rather than a null item.
            return if (item == null) LibraryResult.ofError<MediaItem>(LibraryResult.RESULT_ERROR_BAD_VALUE) else LibraryResult.ofItem(item, null)
        }
        val listener = service.stationListener
        val list = ArrayList<MediaItem>()
        for (mediaItem in (input as MutableList<MediaItem>)) {
            val station = mediaItem.mediaId.let { if (it.startsWith("station:")) service.findStation(it) else null }
            // An item is dropped when its id lacks the station prefix, when no station matches, or
            // when no listener is set, so a null listener gives an empty list.
            val resolved = if (station != null && listener != null) {
                listener.onStationSelected(station)
                // Clearing the stored title lets PlayerListener apply the next ICY title even when
                // it equals the last one heard.
                service.currentStreamTitle = null
                DeutsiaMediaLibraryService.toMediaItem(station)
            } else null
            if (resolved != null) list.add(resolved)
        }
        return list.toMutableList()
    }
}
