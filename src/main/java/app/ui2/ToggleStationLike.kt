/*
 * Toggles a station's like through the repository, re-reads that station, and passes both the
 * re-read and the original station to updateLikeState on the main thread.
 */
package app.ui2

import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The station is re-read after toggling so the callback gets the stored state, not the stale one.
 */
internal suspend fun FavoritesFragment.toggleStationLike(station: RadioStation) {
    repository.toggleLike(station.id)
    val updatedStation = repository.getStationById(station.id)
    withContext(Dispatchers.Main) {
        updateLikeState(updatedStation, station)
    }
}
