package app.auto.callbacks

import app.data.radio.RadioDao
import app.radio.db.RadioDatabaseQueries
import kotlinx.coroutines.CoroutineScope
import androidx.room.util.DBUtil

/**
 * PlaybackResolver runs this through runBlocking and casts the result to List<RadioStation>.
 */
class LoadStationsCoroutine(private val database: RadioDao) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? =
        DBUtil.performSuspending(database.database, true, false, RadioDatabaseQueries(15))
}
