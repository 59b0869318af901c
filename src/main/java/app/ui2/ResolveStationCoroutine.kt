/*
 * Resolves a station's saved state and updates the player on the main dispatcher, or shows a toast
 * when the station has no stream address. invoke ignores its scope and calls run, so the class can
 * be passed directly as a coroutine block.
 */
package app.ui2

import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ResolveStationCoroutine(
    private val station: RadioStation,
    private val fragment: PlayerFragment,
    unused: Any? = null,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = run()

    suspend fun run() {
        // Null and empty stream URLs both take the toast branch. The resolve call runs on whatever
        // dispatcher run was started on.
        if (!station.streamUrl.isNullOrEmpty()) {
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

/** ResolveStationCoroutine's step for a station without a stream address: ShowToastJob. */
class NoStreamUrlCoroutine(private val fragment: PlayerFragment) {
    suspend fun run() {
        ShowToastJob(fragment, null).invokeSuspend(Unit)
    }
}
