/*
 * Turns a registry station into a playback request. The fragment's repository first resolves it to
 * a stored station, and the fragment's view model is then marked as playing that station. Finally
 * an explicit PLAY intent, built from the resolved station's fields, is handed to
 * startServiceCompat.
 */
package app.discovery

import android.content.Intent
import com.opensource.i2pradio.RadioService
import radio.registry.ApiStation

// Resolves the API station to a stored one and starts playback in the radio service
suspend fun playRegistryStation(apiStation: ApiStation, fragment: RegistryOnlyFragment) {
                val request = apiStation.toRemoteStation()
                // The resolved station, not the API station, supplies every station value below.
                val playStation = fragment.repository.resolveStation(request)
                // The view model shows the station as playing before the service receives the
                // intent.
                fragment.viewModel.currentStation = playStation
                fragment.viewModel.isPlaying = true

                // requireContext throws IllegalStateException if the fragment has detached by the
                // time resolution returns.
                val intent = Intent(fragment.requireContext(), RadioService::class.java).apply {
                    action = "com.opensource.i2pradio.PLAY"
                    putExtra("stream_url", playStation.streamUrl)
                    putExtra("station_name", playStation.name)
                    putExtra("proxy_host", playStation.proxyHost)
                    putExtra("proxy_port", playStation.proxyPort)
                    putExtra("proxy_type", playStation.proxyType)
                    putExtra("cover_art_uri", playStation.coverArtUri)
                    // Protocol, auth type and credentials are fixed here (HTTP, NONE, empty
                    // strings) whatever proxy the station uses.
                    putExtra("custom_proxy_protocol", "HTTP")
                    putExtra("proxy_username", "")
                    putExtra("proxy_password", "")
                    putExtra("proxy_auth_type", "NONE")
                    // Put as an Int, so the service must read it with getIntExtra to get 30 rather
                    // than a default.
                    putExtra("proxy_connection_timeout", 30)
                    putExtra("hls_hint", playStation.hlsHint)
                    putExtra("codec_hint", playStation.codecHint)
                }
                startServiceCompat(fragment.requireContext(), intent)
}
