/*
 * Toggles a station's like from the player page along one of two paths, then hands the result to a
 * step on the Main dispatcher. A station with no radioBrowserUuid is toggled in
 * RadioStationRepository and read back. Any other station goes to RadioBrowserClient.toggleLike,
 * which returns a LikeActionResult. ApplyStationUpdateCoroutine and ApplyLikeResultCoroutine only
 * forward to LikeBroadcastJob and LikeStateUpdateJob on the main thread.
 */
package app.ui2

import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlayerLikeToggleCoroutine(private val station: RadioStation, private val host: PlayerFragment, unused: Any? = null) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    /**
     * Ignores the scope, so this can be launched directly as a coroutine block.
     */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = invoke()

    suspend fun invoke() {
        val id = station.id
        // Stations without a radioBrowserUuid toggle the like locally and reload; the others go
        // through RadioBrowserClient.
        if (station.radioBrowserUuid.isNullOrEmpty()) {
            host.repository.toggleLike(id)
            // Nullable; a null result is passed on unchanged to the Main step.
            val updatedStation = host.repository.getStation(id)
            // UI updates switch to the Main dispatcher.
            withContext(Dispatchers.Main, ApplyStationUpdateCoroutine(host, updatedStation, station))
            return
        }
        val result = RadioBrowserClient.toggleLike(host.radioBrowserRepository, station)
        withContext(Dispatchers.Main, ApplyLikeResultCoroutine(host, result, station))
    }
}

/** PlayerLikeToggleCoroutine's step after a local like toggle: LikeBroadcastJob. */
class ApplyStationUpdateCoroutine(
    private val host: PlayerFragment,
    private val updated: RadioStation?,
    private val station: RadioStation
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        LikeBroadcastJob(host, updated, station, null).invokeSuspend(Unit)
    }
}

/** PlayerLikeToggleCoroutine's step after a directory like: LikeStateUpdateJob. */
class ApplyLikeResultCoroutine(
    private val host: PlayerFragment,
    private val result: LikeActionResult,
    private val station: RadioStation
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        LikeStateUpdateJob(host, LookupResult(result), station, null).invokeSuspend(Unit)
    }
}
