/*
 * Wraps a player and rewrites the items passed to setMediaItems before forwarding them, so that
 * items carrying only a media id get a stream from the station lookup.
 */
package app.auto.callbacks

import androidx.annotation.OptIn
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import com.opensource.i2pradio.auto.DeutsiaMediaLibraryService
import com.opensource.i2pradio.data.RadioStation

/** The session's player: items set without a stream URI are resolved from their media id with lookup. */
@OptIn(UnstableApi::class)
class StationResolvingPlayer(player: Player, private val lookup: (String) -> RadioStation?) : ForwardingPlayer(player) {
    /**
     * Items that already have a URI pass unchanged, and so does an item whose lookup returns null.
     * Order and startIndex are kept.
     */
    override fun setMediaItems(mediaItems: MutableList<MediaItem>, startIndex: Int, startPositionMs: Long) =
        super.setMediaItems(mediaItems.map { item ->
            if (item.localConfiguration != null) item
            else lookup(item.mediaId)?.let { DeutsiaMediaLibraryService.toMediaItem(it) } ?: item
        }, startIndex, startPositionMs)
}
