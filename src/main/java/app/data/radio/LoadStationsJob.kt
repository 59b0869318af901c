/*
 * A suspend function object that a coroutine builder can run directly. It ignores the scope and
 * delegates to repository.getStations.
 */
package app.data.radio

import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.CoroutineScope

/** Loads the saved stations of genreFilter (all when null) in sortOrder, as a coroutine block. */
class LoadStationsJob(
    private val genreFilter: String?,
    private val sortOrder: SortOrder,
    private val repository: RadioStationRepository,
) : suspend (CoroutineScope) -> List<RadioStation> {
    override suspend fun invoke(scope: CoroutineScope): List<RadioStation> = repository.getStations(sortOrder, genreFilter)
}
