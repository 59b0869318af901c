/*
 * Keeps playback state in the service in step with the player. The last title seen is held in
 * service.currentStreamTitle. ItemLoader and PlaybackResolver reset it to null when a station is
 * selected, so the first title from a new station is applied even if it matches the old one.
 */
package app.auto.callbacks

import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Metadata
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.extractor.metadata.icy.IcyInfo
import com.opensource.i2pradio.auto.DeutsiaMediaLibraryService

// Tracks whether the current stream is live and rewrites the now-playing metadata from ICY titles.
@OptIn(UnstableApi::class)
class PlayerListener(private val service: DeutsiaMediaLibraryService) : Player.Listener {

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        val lowerUri = (mediaItem?.localConfiguration?.uri?.toString() ?: "").lowercase()
        val withoutQuery = lowerUri.substringBefore('?')
        service.isLiveStream = !withoutQuery.endsWith(".m3u8") && !withoutQuery.contains(".m3u8") &&
            !withoutQuery.endsWith(".mpd") && !withoutQuery.contains(".mpd")
    }

    override fun onMetadata(metadata: Metadata) {
        for (i in 0 until metadata.length()) {
            val entry = metadata.get(i)
            if (entry is IcyInfo) {
                val title = entry.title?.toString()?.trim() ?: ""
                // Skipping a repeat of the stored title avoids rewriting the item each time the
                // stream resends the same metadata.
                if (title.isBlank() || title == service.currentStreamTitle) continue
                service.currentStreamTitle = title

                // split into artist and track at the first separator that leaves both parts non-blank
                var artist: String? = null
                var track: String? = null
                for (sep in DeutsiaMediaLibraryService.TITLE_SEPARATORS) {
                    val idx = title.indexOf(sep)
                    // idx > 0 needs text before the separator and the upper bound needs text after
                    // it: a separator " - " in "A - B" gives idx 1, and 1 < 5 - 3, so the artist
                    // is A and the track is B; the first qualifying separator in list order wins.
                    if (idx > 0 && idx < title.length - sep.length) {
                        val candidateArtist = title.substring(0, idx).trim()
                        val candidateTrack = title.substring(idx + sep.length).trim()
                        if (candidateArtist.isNotBlank() && candidateTrack.isNotBlank()) {
                            artist = candidateArtist
                            track = candidateTrack
                            break
                        }
                    }
                }
                val trackTitle = track ?: title

                val player = service.player ?: continue
                val idx = player.currentMediaItemIndex
                if (idx == C.INDEX_UNSET) continue
                val item = player.currentMediaItem ?: continue
                val meta = item.mediaMetadata
                // The first rewrite copies the old title into the album title, and later rewrites
                // keep that album title because it is then set; the old artist is kept when no
                // artist was parsed.
                val newMeta = meta.buildUpon()
                    .setTitle(trackTitle)
                    .setArtist(artist?.takeIf { it.isNotBlank() } ?: meta.artist?.toString()?.takeIf { it.isNotBlank() })
                    .setAlbumTitle(meta.albumTitle?.toString() ?: meta.title?.toString())
                    .build()
                player.replaceMediaItem(idx, item.buildUpon().setMediaMetadata(newMeta).build())
            }
        }
    }
}
