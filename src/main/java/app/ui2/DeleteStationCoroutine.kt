package app.ui2

import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Selection finishing runs on Main only after the IO deletion returns. An exception skips it.
 */
internal suspend fun deleteStationCoroutine(fragment: FavoritesFragment, favoriteStations: List<RadioStation>) {
    withContext(Dispatchers.IO) {
        app.data.radio.deleteStationList(fragment.repository, favoriteStations)
    }
    withContext(Dispatchers.Main) {
        app.ui2.selectionFinishedJob(fragment, favoriteStations)
    }
}
