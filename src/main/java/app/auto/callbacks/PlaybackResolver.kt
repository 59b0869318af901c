/*
 * Builds the playback queue when a controller sets media items, and runs on the service executor.
 * When the chosen item is a known station and a listener exists, the queue becomes every stored
 * station without a proxy, positioned at the chosen one. Otherwise each requested item is looked
 * up directly and the queue starts at index 0.
 */
package app.auto.callbacks

import app.data.radio.ProxyType
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaSession
import com.opensource.i2pradio.auto.DeutsiaMediaLibraryService
import com.opensource.i2pradio.data.RadioDatabase
import com.opensource.i2pradio.data.RadioStation
import java.util.concurrent.Callable
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking

class PlaybackResolver(
    private val service: DeutsiaMediaLibraryService,
    private val startIndex: Int,
    private val mediaItems: MutableList<MediaItem>,
    private val startPositionMs: Long
) : Callable<MediaSession.MediaItemsWithStartPosition> {

    override fun call(): MediaSession.MediaItemsWithStartPosition {
        val listener = service.stationListener
        // An out-of-range startIndex falls back to the first item.
        val currentItem =
            if (startIndex < 0 || startIndex >= mediaItems.size) mediaItems.getOrNull(0)
            else mediaItems.getOrNull(startIndex)
        val clickedId = currentItem?.mediaId
        val clickedMediaId = clickedId?.takeIf { it.startsWith("station:") }
        val clickedStation: RadioStation? = clickedMediaId?.let { service.findStation(it) }

        // runBlocking holds the executor thread until the DAO query finishes.
        if (listener != null && clickedStation != null) {
            @Suppress("UNCHECKED_CAST")
            val filtered = (runBlocking(
                EmptyCoroutineContext,
                LoadStationsCoroutine(RadioDatabase.getInstance(service).getRadioDao())
            ) as List<RadioStation>)
                .filter { it.getProxyTypeEnum() == ProxyType.NONE }
            // Example: stored ids 5 (no proxy), 7 (proxied) and 9 (no proxy) with clicked id 9
            // give filtered [5, 9] and index 1; clicking 7 gives -1 and a one-item queue.
            val index = filtered.indexOfFirst { "station:${it.id}" == "station:${clickedStation.id}" }
            listener.onStationSelected(clickedStation)
            // Resetting the stored title lets PlayerListener accept the first ICY title of the new
            // station.
            service.currentStreamTitle = null
            return if (index >= 0) {
                MediaSession.MediaItemsWithStartPosition(
                    filtered.map { DeutsiaMediaLibraryService.toMediaItem(it) },
                    index, startPositionMs
                )
            } else {
                MediaSession.MediaItemsWithStartPosition(
                    listOf(DeutsiaMediaLibraryService.toMediaItem(clickedStation)),
                    0, startPositionMs
                )
            }
        }

        // This path does not check the station prefix, calls the listener once for each station
        // found, and gives an empty queue for an empty request.
        val resolved = mediaItems.mapNotNull { item ->
            val station = service.findStation(item.mediaId)
                ?.also { listener?.onStationSelected(it) }
            station?.let { DeutsiaMediaLibraryService.toMediaItem(it) }
        }
        return MediaSession.MediaItemsWithStartPosition(resolved, 0, startPositionMs)
    }
}
