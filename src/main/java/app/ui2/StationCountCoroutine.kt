/*
 * Counts stored stations by loading the full list on the IO dispatcher and returning its size.
 */
package app.ui2

import settings.SettingsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StationCountCoroutine(private val host: SettingsFragment) {
    suspend fun invoke(): Int {
        val repository = host.repository
        return withContext(Dispatchers.IO) { repository.getAllStationsList() }.size
    }
}
