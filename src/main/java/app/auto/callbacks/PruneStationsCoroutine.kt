package app.auto.callbacks

import app.data.radio.RadioDao
import app.data.radio.StationQuery
import kotlinx.coroutines.CoroutineScope
import androidx.room.util.DBUtil

/**
 * Suspend block for a coroutine builder that runs DBUtil.performSuspending with StationQuery(stationId, 0).
 */
class PruneStationsCoroutine(private val database: RadioDao, private val stationId: Long) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? =
        DBUtil.performSuspending(database.database, true, false, StationQuery(stationId, 0))
}
