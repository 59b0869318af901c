/*
 * Moves playback to a neighbouring station in the saved list order. It loads stations on the IO
 * dispatcher using the stored sort order and genre filter, then steps direction places from the
 * current station with wrap-around. It starts RadioService with a PLAY intent carrying that
 * station's stream and proxy settings, then broadcasts CURRENT_STATION_CHANGED locally. Nothing
 * happens if loading fails, fewer than two stations load, or the current id is not in the list.
 */
package app.controllers

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.data.radio.LoadStationsJob
import app.data.radio.SortOrder
import app.security.CryptoException
import app.security.PasswordUtil
import com.opensource.i2pradio.RadioService
import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun StationSwitchJob(service: RadioService, direction: Int, currentStationId: Long) {
    val prefs = service.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
    // An unknown stored name makes valueOf throw, which falls back to the default order.
    val sortOrder = try {
        val sortOrderString = prefs.getString("sort_order", SortOrder.DEFAULT.name)
        SortOrder.valueOf(sortOrderString ?: SortOrder.DEFAULT.name)
    } catch (e: Exception) { SortOrder.DEFAULT }
    val genreFilter = prefs.getString("genre_filter", null)

    val stations: List<RadioStation> = try {
        val repository = service.stationRepository.value
        withContext(Dispatchers.IO, LoadStationsJob(genreFilter, sortOrder, repository))
    } catch (e: Exception) { emptyList() }
    if (stations.size < 2) return

    val currentIndex = stations.indexOfFirst { it.id == currentStationId }
    if (currentIndex < 0) return

    val n = stations.size
    // Adding n before the second modulo keeps negative steps in range; with n = 5, index 0 and
    // direction -1, (-1 % 5 + 5) % 5 = 4, the last station.
    val nextIndex = ((currentIndex + direction) % n + n) % n
    val station = stations[nextIndex]
    service.currentStationId = station.id

    val proxyType = station.getProxyTypeEnum()
    val intent = Intent(service, RadioService::class.java).apply {
        action = "com.opensource.i2pradio.PLAY"
        putExtra("stream_url", station.streamUrl)
        putExtra("station_name", station.name)
        // The host is blank when the station has its proxy off, but the port and type are still
        // sent.
        putExtra("proxy_host", if (station.useProxy) station.proxyHost else "")
        putExtra("proxy_port", station.proxyPort)
        putExtra("proxy_type", proxyType.name)
        putExtra("cover_art_uri", station.coverArtUri)
        putExtra("custom_proxy_protocol", station.customProxyProtocol)
        putExtra("proxy_username", station.proxyUsername)
        // A stored password is decrypted if a trial decrypt succeeds and is otherwise sent as
        // stored; a CryptoException from the second decrypt sends an empty password.
        putExtra("proxy_password", if (station.proxyPassword.isNotEmpty()) try {
            var isEncrypted = true
            try { PasswordUtil.decrypt(service, station.proxyPassword) } catch (e: Exception) { isEncrypted = false }
            if (isEncrypted) {
                PasswordUtil.decrypt(service, station.proxyPassword)
            } else {
                station.proxyPassword
            }
        } catch (e: CryptoException) {
            Log.e("PasswordEncryption", "Failed to decrypt password", e)
            ""
        } else "")
        putExtra("proxy_auth_type", station.proxyAuthType)
        putExtra("proxy_connection_timeout", station.proxyConnectionTimeout)
        putExtra("hls_hint", station.hlsHint)
        putExtra("codec_hint", station.codecHint)
        putExtra("station_id", station.id)
    }
    service.startService(intent)

    val changedIntent = Intent("com.opensource.i2pradio.CURRENT_STATION_CHANGED")
    changedIntent.putExtra("station_id", station.id)
    LocalBroadcastManager.getInstance(service).sendBroadcast(changedIntent)
}
