/*
 * Handles a dialog button click by writing the auto-reconnect switch state and both picker values
 * to the DeutsiaRadioPrefs shared preferences. It then asks SettingsFragment to refresh the
 * reconnect label on saveButton. The click works the same whichever button was pressed.
 */
package app.ui2

import settings.SettingsFragment
import android.content.Context
import android.content.DialogInterface
import android.widget.NumberPicker
import com.google.android.material.button.MaterialButton
import com.google.android.material.materialswitch.MaterialSwitch

class ReconnectSettingsClickListener(
    private val durationPicker: NumberPicker,
    private val intervalPicker: NumberPicker,
    private val context: Context,
    private val autoReconnectSwitch: MaterialSwitch,
    private val settings: SettingsFragment,
    private val saveButton: MaterialButton
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Clear focus from the pickers before reading their values
        durationPicker.clearFocus()
        intervalPicker.clearFocus()

        // Save enabled state
        val enabled = autoReconnectSwitch.isChecked
        context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("auto_reconnect_enabled", enabled)
            .apply()

        // Save settings
        val duration = durationPicker.value
        // Each key gets its own edit and apply, so the three values are written as separate edits
        // rather than as one change.
        context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .edit()
            .putInt("reconnect_duration_minutes", duration)
            .apply()
        val interval = intervalPicker.value
        context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .edit()
            .putInt("reconnect_interval_seconds", interval)
            .apply()

        // This call runs last, after all three values have been put into the preferences.
        settings.updateReconnectLabel(saveButton)
    }
}
