/*
 * Suspend block that returns every station from the DAO; PlaybackResolver runs it with
 * runBlocking.
 */
package app.auto.callbacks

import app.data.radio.RadioDao
import kotlinx.coroutines.CoroutineScope

class LoadStationsCoroutine(private val database: RadioDao) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? =
        database.getAllStations()
}
