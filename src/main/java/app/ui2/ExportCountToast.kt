/*
 * Shows a short toast with the number of exported items and the format label. No toast is shown if
 * the fragment is detached or toasts are turned off in preferences.
 */
package app.ui2

import com.opensource.i2pradio.R
import settings.SettingsFragment
import android.content.Context
import android.widget.Toast
import app.image.ExportFormat

class ExportCountToast(
    private val fragment: SettingsFragment,
    private val context: Context,
    private val items: List<Any>,
    private val exportFormat: ExportFormat,
) {
    suspend fun run() {
        if (!fragment.isAdded) return

        // A missing toast_messages_disabled key reads as false, so toasts show by default.
        val popupDisabled = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("toast_messages_disabled", false)
        if (popupDisabled) return

        val message = fragment.getString(
            R.string.export_success,
            items.size,
            exportFormat.label,
        )
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
