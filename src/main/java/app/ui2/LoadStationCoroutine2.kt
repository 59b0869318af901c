package app.ui2

import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadStationCoroutine2(private val station: RadioStation, private val host: PlayerFragment) {
    suspend fun invoke() {
        val id = station.id
        // Stations without a radioBrowserId toggle the like locally and reload; the others go
        // through RadioBrowserClient.
        if (station.radioBrowserId.isNullOrEmpty()) {
            host.repository.toggleLike(id)
            val updatedStation = host.repository.getStation(id)
            // UI updates switch to the Main dispatcher.
            withContext(Dispatchers.Main, ApplyStationUpdateCoroutine(host, updatedStation, station))
            return
        }
        val result = RadioBrowserClient.toggleLike(host.radioBrowserRepository, station)
        withContext(Dispatchers.Main, ApplyLikeResultCoroutine(host, result, station))
    }
}
