/*
 * Plays a RemoteStation. It records a browse-history entry on the IO dispatcher and resolves the
 * station through the repository. Then it updates the player view model and starts RadioService in
 * the foreground with the same PLAY extras as playStation.
 */
package app.discovery

import android.content.Intent
import app.radio.station.addBrowseHistory
import app.radio.station.RemoteStation
import app.radio.station.resolveStation
import androidx.core.content.ContextCompat
import com.opensource.i2pradio.RadioService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun playStationFetch(fragment: DiscoveryFragment, request: RemoteStation) {
    val repository = fragment.repository
    // withContext suspends until the history write finishes, so history is recorded before
    // resolving and playback begin.
    withContext(Dispatchers.IO) { repository.addBrowseHistory(request) }
    val radioStation = repository.resolveStation(request)
    // Player state is set before the service intent is sent, so the view model already shows the
    // station as playing.
    fragment.playerViewModel().setCurrentStation(radioStation)
    fragment.playerViewModel().setPlaying(true)
    val intent = Intent(fragment.requireContext(), RadioService::class.java).apply {
        action = "com.opensource.i2pradio.PLAY"
        putExtra("stream_url", radioStation.streamUrl)
        putExtra("station_name", radioStation.name)
        putExtra("proxy_host", radioStation.proxyHost)
        putExtra("proxy_port", radioStation.proxyPort)
        putExtra("proxy_type", radioStation.proxyType)
        putExtra("cover_art_uri", radioStation.coverArtUri)
        // The custom protocol, empty credentials, NONE auth type and 30 timeout are fixed values,
        // not taken from the station.
        putExtra("custom_proxy_protocol", "HTTP")
        putExtra("proxy_username", "")
        putExtra("proxy_password", "")
        putExtra("proxy_auth_type", "NONE")
        putExtra("proxy_connection_timeout", 30)
        putExtra("hls_hint", radioStation.hlsHint)
        putExtra("codec_hint", radioStation.codecHint)
    }
    ContextCompat.startForegroundService(fragment.requireContext(), intent)
}
