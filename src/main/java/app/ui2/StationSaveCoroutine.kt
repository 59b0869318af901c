package app.ui2

import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves a station through the repository on the IO dispatcher, suspending the caller until the
 * write finishes.
 */
internal suspend fun FavoritesFragment.saveStation(station: RadioStation) {
    withContext(Dispatchers.IO) {
        repository.saveStation(station)
    }
}
