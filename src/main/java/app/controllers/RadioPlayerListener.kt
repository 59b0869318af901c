/*
 * Media3 player listener that turns player events into service state: media-session playback
 * state, the foreground notification, local broadcasts for the UI, and a progress ticker posted on
 * the service handler. When the player becomes READY, retries are reset and the ticker restarts
 * with a fresh start time. onIsPlayingChanged starts or stops the ticker on resume and pause.
 * ENDED and every player error hand off to scheduleReconnect. ICY metadata is deduplicated against
 * service.lastMetadata and split into artist and title before it is broadcast.
 */
package app.controllers

import android.content.Intent
import android.media.audiofx.AudioEffect
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.Format
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource
import androidx.media3.extractor.metadata.icy.IcyInfo
import app.data.radio.ProxyType
import com.opensource.i2pradio.R
import com.opensource.i2pradio.RadioService

class RadioPlayerListener(private val service: RadioService) : Player.Listener {

    /**
     * A pause is recognised as not-playing while the player is still READY; other drops to
     * not-playing (buffering, idle, ended) are handled in onPlaybackStateChanged.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            service.updatePlaybackState(PlaybackStateCompat.STATE_PLAYING)
            service.onPlaybackStarted()
            service.broadcastPlaybackState(isConnecting = false, isPlaying = true)

            // start progress tickers
            if (service.playbackStartTime > 0L && service.progressRunnable == null) {
                service.progressRunnable = ProgressTicker(service, 0)
                service.handler.post(service.progressRunnable!!)
            }
        } else {
            if (service.player?.playbackState == Player.STATE_READY) {
                // paused, not stopped
                service.updatePlaybackState(PlaybackStateCompat.STATE_PAUSED)
                service.broadcastPlaybackState(isConnecting = false, isPlaying = false)
                // Removing and clearing the ticker lets the check above start a new one on the
                // next resume.
                service.progressRunnable?.let { service.handler.removeCallbacks(it) }
                service.progressRunnable = null
            }
        }
    }

    override fun onMetadata(metadata: Metadata) {
        for (i in 0 until metadata.length()) {
            val entry = metadata.get(i)
            // Only IcyInfo entries with a non-blank title that differs from the last one are
            // processed, so a repeated title causes no broadcast.
            if (entry is IcyInfo) {
                entry.title?.let { metadataText ->
                    val metadata = metadataText.trim()
                    if (metadata.isBlank()) return@let
                    if (metadata.equals(service.lastMetadata)) return@let

                    service.lastMetadata = metadata

                    // split artist/title
                    var artist: String? = null
                    var title = metadata
                    // Separators are tried in list order and the first one that yields a non-empty
                    // artist and title wins; for example, with a separator " - ", "Band - Song"
                    // gives index 4, artist "Band" and title "Song".
                    for (separator in RadioService.ARTIST_TITLE_SEPARATORS) {
                        val index = title.indexOf(separator)
                        // index > 0 requires text before the separator, and the upper bound
                        // requires at least one character after it.
                        if (index > 0 && index < title.length - separator.length) {
                            val candidateArtist = title.substring(0, index).trim()
                            val candidateTitle = title.substring(index + separator.length).trim()
                            if (candidateArtist.isNotEmpty() && candidateTitle.isNotEmpty()) {
                                artist = candidateArtist
                                title = candidateTitle
                                break
                            }
                        }
                    }
                    // If no separator matched, artist stays null and the whole trimmed string is
                    // the title.
                    service.currentArtist = artist
                    service.currentTitle = title

                    val intent = Intent("com.opensource.i2pradio.METADATA_CHANGED").apply {
                        putExtra("metadata", metadata)
                        putExtra("artist", artist)
                        putExtra("title", title)
                    }
                    LocalBroadcastManager.getInstance(service).sendBroadcast(intent)

                    val tor = service.proxyType == ProxyType.TOR
                    // The last argument is true for both TOR and I2P proxy types.
                    service.updateMediaMetadata(service.currentStationName, service.currentCoverArtUri, tor || service.proxyType == ProxyType.I2P)
                }
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                val notification = service.buildNotification(service.getString(R.string.status_connecting))
                // Buffering re-enters the foreground with a connecting notification under id 1,
                // the same id the READY case uses, so one notification is updated in place.
                service.startForeground(1, notification)
                service.updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING)
                service.broadcastPlaybackState(isConnecting = true, isPlaying = false)
            }

            Player.STATE_READY -> {
                // retryCount goes back to 0 every time the stream becomes ready.
                service.retryCount = 0L
                service.startForeground(1, service.buildNotification(service.getString(if (service.showAltStatus) R.string.status_playing_alt else R.string.status_playing)))
                service.updatePlaybackState(PlaybackStateCompat.STATE_PLAYING)
                service.onPlaybackStarted()
                // media session actually active once player ready
                service.mediaSession?.isActive = true

                // grab audio session and talk to equalizer
                service.player?.audioSessionId?.takeIf { it != 0 }?.let { sessionId ->
                    val effectIntent = Intent("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION").apply {
                        putExtra("android.media.extra.AUDIO_SESSION", sessionId)
                        putExtra("android.media.extra.PACKAGE_NAME", service.packageName)
                        putExtra("android.media.extra.CONTENT_TYPE", AudioEffect.CONTENT_TYPE_MUSIC)
                    }
                    service.sendBroadcast(effectIntent)
                    service.equalizer?.bindSession(sessionId)
                }
                service.player?.audioFormat?.let { format ->
                    val newBitrate = if (format.bitrate != Format.NO_VALUE) format.bitrate else 0
                    val newCodec = format.codecs ?: format.sampleMimeType?.replace("audio/", "")?.uppercase() ?: "Unknown"

                    if (newBitrate != service.currentBitrate || newCodec != service.currentCodec) {
                        service.currentBitrate = newBitrate
                        service.currentCodec = newCodec

                        val statsIntent = Intent("com.opensource.i2pradio.STREAM_INFO_CHANGED").apply {
                            putExtra("bitrate", newBitrate)
                            putExtra("codec", newCodec)
                        }
                        LocalBroadcastManager.getInstance(service).sendBroadcast(statsIntent)
                    }
                }

                // kick off progress ticker
                // remove old callback first
                service.progressRunnable?.let { service.handler.removeCallbacks(it) }
                service.progressRunnable = null
                service.playbackStartTime = 0L
                // Each READY stores a fresh start time, and because the old ticker is removed
                // first, this path leaves at most one ticker posted.
                service.playbackStartTime = System.currentTimeMillis()
                service.progressRunnable = ProgressTicker(service, 1)
                service.handler.post(service.progressRunnable!!)
                service.broadcastPlaybackState(isConnecting = false, isPlaying = true)
            }

            Player.STATE_IDLE -> {
                // During a reconnect the idle state is not broadcast, so listeners see no stopped
                // state between attempts.
                if (!service.isReconnecting.get()) {
                    service.broadcastPlaybackState(isConnecting = false, isPlaying = false)
                }
            }

            Player.STATE_ENDED -> {
                // End of stream is reported as buffering and connecting, then passed to
                // scheduleReconnect like a dropped connection.
                service.updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING)
                service.broadcastPlaybackState(isConnecting = true, isPlaying = false)
                service.scheduleReconnect()
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e("RadioService", "Playback error: ${error.message}")
        service.updatePlaybackState(PlaybackStateCompat.STATE_ERROR)

        // walk cause chain to see if HTTP problem underneath
        var cause = error.cause
        val httpErr: HttpDataSource.InvalidResponseCodeException? = run {
            while (cause != null) {
                if (cause is HttpDataSource.InvalidResponseCodeException) return@run cause as HttpDataSource.InvalidResponseCodeException
                cause = cause!!.cause
            }
            null
        }

        if (httpErr != null) {
            val code = httpErr.responseCode
            // Only 401, 403, 404, 410 and 451 map to a station error tag; other codes and non-HTTP
            // errors send no station error.
            val tag = when (code) {
                410 -> "station_gone"       // 410 Gone - stream permanently gone
                403, 451 -> "station_geoblocked" // 403 Forbidden or 451 Legal - geo-restricted
                401 -> "station_auth_required"
                404 -> "station_gone"       // 404 - treat like permanent gone
                else -> null
            }
            if (tag != null) {
                Log.w("RadioService", "HTTP $code on stream - broadcasting $tag")
                RadioService.broadcastStationError(service, tag)
            }
        }
        // A reconnect is scheduled for every player error, whether or not a tag was broadcast.
        service.scheduleReconnect()
    }
}
