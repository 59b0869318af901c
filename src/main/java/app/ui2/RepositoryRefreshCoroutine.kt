/*
 * Clears the cached stations from the settings fragment's repository, running the clear on the IO
 * dispatcher so the calling thread is not blocked.
 */
package app.ui2

import settings.SettingsFragment
import app.data.radio.CachedStationClearer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RepositoryRefreshCoroutine(
    val fragment: SettingsFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val repository = fragment.repository
        withContext(Dispatchers.IO) { CachedStationClearer(repository).clear() }
    }
}
