package app.controllers

import android.util.Log
import app.data.radio.ProxyType
import com.opensource.i2pradio.R
import com.opensource.i2pradio.RadioService

class PlaylistLoader(
    val pointer: ResolvedStream?, 
    val playlistName: String, 
    val service: RadioService, 
    val fromUser: Boolean, 
    val genre: String, 
    val index: Int, 
    val track: ProxyType, 
    val title: String, 
    val artist: String, 
    val album: String, 
    val artUri: String, 
    val position: Int, 
    val extra: String
) : Runnable {
    override fun run() {
        // Without a resolved pointer, the service leaves the connecting state, reports the error
        // and shows it in the foreground notification.
        if (pointer == null) {
            Log.e("RadioService", "Playlist pointer resolution failed for $playlistName")
            service.isConnecting.set(false)
            service.broadcastPlaybackState(false, false)
            RadioService.reportPlaybackError(service, "playlist_unreadable")
            service.startForeground(1, service.buildNotification(service.getString(R.string.status_playlist_unreadable)))
            return
        }
        val finalUrl = pointer.url
        val autoHls = fromUser || pointer.hlsDetected
        // currentStreamUrl is only replaced when resolution led to a URL other than the playlist
        // itself.
        if (finalUrl != playlistName) {
            service.currentStreamUrl = finalUrl
        }
        // Only HLS found by detection, not requested by the user, is flagged as auto-detected.
        if (pointer.hlsDetected && !fromUser) {
            service.hlsAutoDetected = true
        }
        service.startStream(finalUrl, genre, index, track, title, artist, album, artUri, position, autoHls, extra)
    }
}
