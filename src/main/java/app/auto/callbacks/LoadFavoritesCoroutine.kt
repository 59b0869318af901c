package app.auto.callbacks

import app.data.radio.RadioDao
import kotlinx.coroutines.CoroutineScope

/**
 * Same shape as LoadStationsCoroutine, differing only in the query (isLiked, isPreset, addedTimestamp order).
 */
class LoadFavoritesCoroutine(private val database: RadioDao) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? =
        database.getStationsDefaultOrder()
}
