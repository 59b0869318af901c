package app.auto.callbacks

import app.data.radio.RadioDao
import app.data.radio.StationQuery
import kotlinx.coroutines.CoroutineScope
import P0.a_2

/**
 * Suspend block for a coroutine builder that runs a_2.N with StationQuery(stationId, 0).
 */
class PruneStationsCoroutine(private val database: RadioDao, private val stationId: Long) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? =
        a_2.N(StationQuery(stationId, 0), database.db, true, false)
}
