/*
 * Plays a registry station. It converts the station to a RemoteStation and resolves it through the
 * repository into a station record. It then marks that record current and playing in the player
 * view model, and starts RadioService in the foreground with a PLAY intent.
 */
package app.discovery

import android.content.Intent
import com.opensource.i2pradio.RadioService
import radio.registry.ApiStation
import app.radio.mapping.toRemoteStation
import app.radio.station.resolveStation
import androidx.core.content.ContextCompat

suspend fun playStation(source: ApiStation, fragment: DiscoveryFragment) {
    val request = source.toRemoteStation()
    // resolveStation supplies the stream URL, proxy settings and hints that the intent below
    // forwards.
    val radioStation = fragment.repository.resolveStation(request)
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
        // These four proxy extras and the 30 timeout are fixed for every station, whatever its own
        // proxy fields hold.
        putExtra("custom_proxy_protocol", "HTTP")
        putExtra("proxy_username", "")
        putExtra("proxy_password", "")
        putExtra("proxy_auth_type", "NONE")
        putExtra("proxy_connection_timeout", 30)
        putExtra("hls_hint", radioStation.hlsHint)
        putExtra("codec_hint", radioStation.codecHint)
    }
    // startForegroundService is used because the service is started to play audio in the
    // foreground.
    ContextCompat.startForegroundService(fragment.requireContext(), intent)
}
