/*
 * Reads the URI's content through FileUtils, then switches to the main dispatcher and runs
 * StationInfoCoroutine with the result. Any Exception from the read or that step is shown on the
 * main thread through ErrorToastJob.
 */
package app.ui2

import settings.SettingsFragment
import android.content.Context
import android.net.Uri
import app.image.FileUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UriLoadCoroutine(
    val context: Context,
    val uri: Uri,
    val fragment: SettingsFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val stream = FileUtils.readFromUri(context, uri)
            withContext(Dispatchers.Main, StationInfoCoroutine(fragment, stream))
        } catch (error: Exception) {
            withContext(Dispatchers.Main) { ErrorToastJob(fragment, error).run() }
        }
    }
}
