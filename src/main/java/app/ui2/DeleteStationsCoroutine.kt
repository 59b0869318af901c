/*
 * Deletes the selected station ids through the fragment's repository on the IO dispatcher, off the
 * main thread.
 */
package app.ui2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteStationsCoroutine(fragment: FavoritesFragment, selectedIds: ArrayList<String?>) {
    withContext(Dispatchers.IO) {
        app.data.radio.deleteStationIds(selectedIds, fragment.repository)
    }
}
