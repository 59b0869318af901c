/*
 * Runs as a Runnable to continue starting a stream once a playlist pointer has been resolved. A
 * null pointer ends the connection attempt: isConnecting is cleared, a stopped state is broadcast,
 * the playlist_unreadable error is reported, and the foreground notification shows the
 * unreadable-playlist status. Otherwise startStream gets the resolved URL, with HLS turned on when
 * either the station hint or detection calls for it.
 */
package app.controllers

import android.util.Log
import app.data.radio.ProxyType
import com.opensource.i2pradio.R
import com.opensource.i2pradio.RadioService

class PlaylistLoader(
    val pointer: ResolvedStream?, 
    val playlistUrl: String, 
    val service: RadioService, 
    val hlsHint: Boolean, 
    val stationName: String, 
    val proxyPort: Int, 
    val proxyType: ProxyType, 
    val proxyHost: String, 
    val username: String, 
    val password: String, 
    val coverArtUri: String, 
    val timeout: Int, 
    val codecHint: String
) : Runnable {
    override fun run() {
        if (pointer == null) {
            Log.e("RadioService", "Playlist pointer resolution failed for $playlistUrl")
            service.isConnecting.set(false)
            service.broadcastPlaybackState(false, false)
            RadioService.reportPlaybackError(service, "playlist_unreadable")
            service.startForeground(1, service.buildNotification(service.getString(R.string.status_playlist_unreadable)))
            return
        }
        val finalUrl = pointer.url
        val autoHls = hlsHint || pointer.hlsDetected
        // currentStreamUrl is updated only when resolution produced a URL different from the
        // playlist URL.
        if (finalUrl != playlistUrl) {
            service.currentStreamUrl = finalUrl
        }
        // Only HLS found by detection, not hinted by the station, is flagged as auto-detected.
        if (pointer.hlsDetected && !hlsHint) {
            service.hlsAutoDetected = true
        }
        service.startStream(finalUrl, stationName, proxyPort, proxyType, proxyHost, username, password, coverArtUri, timeout, autoHls, codecHint)
    }
}
