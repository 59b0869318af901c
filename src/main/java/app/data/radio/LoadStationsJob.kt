package app.data.radio

import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Loads the saved stations of one genre (or all when genreFilter is null) in the given sort order.
 * Callers pass null for the continuation and run the job as a withContext block.
 */
class LoadStationsJob(
    private val genreFilter: String?,
    private val sortOrder: SortOrder,
    private val repository: RadioStationRepository,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?
) : suspend (CoroutineScope) -> List<RadioStation> {
    override suspend fun invoke(scope: CoroutineScope): List<RadioStation> {
        val dao = repository.dao
        val genre = genreFilter ?: return when (sortOrder) {
            SortOrder.DEFAULT -> dao.getStationsDefaultOrder()
            SortOrder.NAME -> dao.getStationsByName()
            SortOrder.RECENT -> dao.getStationsByRecentlyPlayed()
            SortOrder.LIKED -> dao.getLikedStations()
            SortOrder.GENRE -> dao.getStationsByGenreOrder()
            SortOrder.CUSTOM -> dao.getAllStations()
        }
        return when (sortOrder) {
            SortOrder.DEFAULT, SortOrder.GENRE -> dao.getStationsByGenre(genre)
            SortOrder.NAME -> dao.getStationsByGenreName(genre)
            SortOrder.RECENT -> dao.getStationsByGenreRecentlyPlayed(genre)
            SortOrder.LIKED -> dao.getLikedStationsByGenre(genre)
            SortOrder.CUSTOM -> dao.getAllStations().filter { it.genre == genre }
        }
    }
}
