/*
 * Tells the user there were no stations to export, with a short toast. The toast is skipped when
 * the fragment is detached or toasts are turned off in preferences.
 */
package app.ui2

import com.opensource.i2pradio.R
import settings.SettingsFragment
import android.content.Context
import android.widget.Toast

class ShowStatusToast(
    private val fragment: SettingsFragment,
    private val context: Context,
) {
    suspend fun run() {
        if (!fragment.isAdded) return

        val popupDisabled = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("toast_messages_disabled", false)
        if (popupDisabled) return

        val message = fragment.getString(R.string.export_empty)
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
