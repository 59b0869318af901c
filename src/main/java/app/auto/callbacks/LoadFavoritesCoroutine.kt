package app.auto.callbacks

import app.data.radio.RadioDao
import J2.r_2
import kotlinx.coroutines.CoroutineScope
import P0.a_2

/**
 * Same shape as LoadStationsCoroutine, differing only in the r_2 argument.
 */
class LoadFavoritesCoroutine(private val database: RadioDao) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? =
        a_2.N(r_2(17), database.db, true, false)
}
