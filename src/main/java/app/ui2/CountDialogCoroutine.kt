/*
 * Counts the stations on the IO dispatcher, then asks the user to confirm replacing them with
 * pendingItems. Confirming hands the items to SettingsDialogClickHandler with mode 3. The dialog
 * is built on the caller's dispatcher once the IO block returns, so callers run this on the main
 * thread.
 */
package app.ui2

import com.opensource.i2pradio.R
import settings.SettingsFragment
import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CountDialogCoroutine(
    private val viewModel: SettingsFragment,
    private val context: Context,
    private val pendingItems: List<Any>,
) {
    suspend fun run() {
        val progressStationCount = withContext(Dispatchers.IO) {
            StationCountCoroutine(viewModel).invoke()
        }
        val fragment = viewModel
        // The count can finish after the fragment is detached; then no dialog is shown and the
        // pending items are dropped.
        if (!fragment.isAdded) return
        MaterialAlertDialogBuilder(context)
            .setTitle(fragment.getString(R.string.import_replace_title))
            .setMessage(
                fragment.getString(
                    R.string.import_replace_message,
                    progressStationCount
                )
            )
            .setPositiveButton(
                fragment.getString(R.string.import_replace_confirm),
                SettingsDialogClickHandler(viewModel, pendingItems, 3)
            )
            .setNegativeButton(fragment.getString(R.string.cancel), null)
            .show()
    }
}
