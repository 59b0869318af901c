package app.auto.callbacks

import app.data.radio.RadioDao
import J2.r_2
import kotlinx.coroutines.CoroutineScope
import P0.a_2

/**
 * PlaybackResolver runs this through runBlocking and casts the result to List<RadioStation>.
 */
class LoadStationsCoroutine(private val database: RadioDao) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? =
        a_2.N(r_2(15), database.db, true, false)
}
