/*
 * Deletes one station by its id through the fragment's repository, running the call on the IO
 * dispatcher.
 */
package app.ui2

import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun removeStationCoroutine(fragment: FavoritesFragment, station: RadioStation) {
    withContext(Dispatchers.IO) {
        fragment.repository.deleteById(station.id)
    }
}
