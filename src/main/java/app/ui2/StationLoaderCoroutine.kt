package app.ui2

import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine: fetches full station details from the RadioBrowser repository,
 * then continues on the main thread with the result.
 */
class StationLoaderCoroutine(
    val station: RadioStation,
    val host: PlayerFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The lookup runs on the caller's dispatcher.
        val apiStation = host.radioBrowserRepository.lookupStation(station.streamUrl)
        // The update moves to the main thread because it touches the fragment's views.
        withContext(Dispatchers.Main, StationUpdateCoroutine(apiStation, host))
    }
}

/** StationLoaderCoroutine's step with the looked-up station: UpdateIconJob. */
class StationUpdateCoroutine(
    private val station: RadioStation?,
    private val host: PlayerFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        UpdateIconJob(station, host, null).invokeSuspend(Unit)
    }
}
