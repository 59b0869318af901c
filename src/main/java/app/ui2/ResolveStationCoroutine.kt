package app.ui2

import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ResolveStationCoroutine(
    private val station: RadioStation,
    private val fragment: PlayerFragment,
) {
    suspend fun run() {
        // A null or empty URL skips resolution. resolveStation runs on the caller's dispatcher,
        // and only the UI follow-up switches to Main.
        if (!station.url.isNullOrEmpty()) {
            val resolveResult = RadioBrowserClient.resolveStation(fragment.radioBrowserRepository, station)
            withContext(Dispatchers.Main) {
                SavedStateUpdater(fragment, resolveResult, station).run()
            }
        } else {
            withContext(Dispatchers.Main) {
                NoStreamUrlCoroutine(fragment).run()
            }
        }
    }
}
