/*
 * Runs rekeyDatabase on the IO dispatcher, then passes the dialog and the fragment to a completion
 * step or a failure step on the main thread.
 */
package app.ui2

import settings.SettingsFragment
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Re-keys the database off the main thread, then reports the outcome on the main thread. */
@Suppress("TooGenericExceptionCaught")
suspend fun setupDatabase(
    owner: SettingsFragment,
    saltPreferenceKey: String,
    passwordAlias: String,
    serviceStarter: AlertDialog
) {
    try {
        withContext(Dispatchers.IO) { rekeyDatabase(owner, saltPreferenceKey, passwordAlias) }
        withContext(Dispatchers.Main) {
            RekeyCompletionCoroutine(serviceStarter, owner).run()
        }
    } catch (serviceError: Exception) {
        withContext(Dispatchers.Main) {
            RekeyFailureCoroutine(serviceStarter, serviceError, owner).run()
        }
    }
}
