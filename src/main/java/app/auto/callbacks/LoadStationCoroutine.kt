package app.auto.callbacks

import app.data.radio.RadioDao
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend block for a coroutine builder that loads one station by id.
 */
class LoadStationCoroutine(private val database: RadioDao, private val stationId: Long) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? =
        database.getStationById(stationId)
}
