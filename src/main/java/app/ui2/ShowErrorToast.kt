/*
 * Shows a long toast with the export failure and the exception's message, unless the fragment is
 * detached or toasts are disabled in preferences.
 */
package app.ui2

import com.opensource.i2pradio.R
import settings.SettingsFragment
import android.content.Context
import android.widget.Toast

internal class ShowErrorToast(
    private val fragment: SettingsFragment,
    private val context: Context,
    private val error: Exception,
) {
    suspend fun run() {
        if (!fragment.isAdded) return

        val popupDisabled = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("toast_messages_disabled", false)
        if (popupDisabled) return

        val message = fragment.getString(R.string.export_failed, error.message)
        // LENGTH_LONG keeps the error on screen longer than the success and empty-export toasts,
        // which use LENGTH_SHORT.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
