/*
 * Exports every saved station to the document at uri in the chosen format. The station list is
 * loaded on the IO dispatcher and written through the content resolver, and a toast then reports
 * the result on the main dispatcher. An empty list ends early with ShowStatusToast and never opens
 * a stream. Any exception from the load or the write is caught and shown by ShowErrorToast.
 */
package app.ui2

import settings.SettingsFragment
import android.content.Context
import android.net.Uri
import app.image.ExportFormat
import app.image.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.OutputStream

class ExportToFileCoroutine(
    private val fragment: SettingsFragment,
    private val context: Context,
    private val uri: Uri,
    private val exportFormat: ExportFormat,
) {
    suspend fun run() {
        try {
            val repository = fragment.repository
            val items = withContext(Dispatchers.IO) {
                repository.getAllStationsList()
            }
            if (items.isEmpty()) {
                withContext(Dispatchers.Main) {
                    ShowStatusToast(fragment, context).run()
                }
                return
            }
            // A null stream skips writing but still reports the count.
            context.contentResolver.openOutputStream(uri)?.use { out: OutputStream ->
                when (exportFormat) {
                    ExportFormat.JSON -> FileUtils.writeJson(context, items, out)
                    ExportFormat.CSV -> FileUtils.writeCsv(context, items, out)
                    ExportFormat.XML -> FileUtils.writeXml(context, items, out)
                    ExportFormat.TXT -> FileUtils.writeTxt(context, items, out)
                }
            }
            withContext(Dispatchers.Main) {
                ExportCountToast(fragment, context, items, exportFormat).run()
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                ShowErrorToast(fragment, context, e).run()
            }
        }
    }
}
