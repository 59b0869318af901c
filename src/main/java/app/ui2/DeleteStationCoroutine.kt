/*
 * Deletes the given favorite stations on the IO dispatcher, then finishes the selection on the
 * main thread.
 */
package app.ui2

import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteStationCoroutine(fragment: FavoritesFragment, favoriteStations: List<RadioStation>) {
    withContext(Dispatchers.IO) {
        app.data.radio.deleteStationList(fragment.repository, favoriteStations)
    }
    // Starts only after the deletion returns; an exception thrown in the IO block skips this step.
    withContext(Dispatchers.Main) {
        @Suppress("UNCHECKED_CAST")
        (SelectionFinishedJob(fragment, favoriteStations, null) as suspend CoroutineScope.() -> Any).invoke(this)
    }
}
