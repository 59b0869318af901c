package settings

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import app.security.PasswordUtil
import app.ui2.CountDialogCoroutine
import app.util.AppLog
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.opensource.i2pradio.R
import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.launch

/**
 * The settings page's two input dialogs, moved out of app.ui2.DialogClickHandler (which held them
 * as kinds 3 and 4 beside the library and discovery dialogs): kind 3 confirms a station import,
 * kind 4 stores the app-lock password.
 */
class DialogInputListener(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            3 -> {
                val checkbox = first as MaterialCheckBox
                val fragment = second as SettingsFragment
                val stations = third as List<RadioStation>
                // Only a checked box goes through the count dialog; otherwise stations reload at
                // once with false.
                if (checkbox.isChecked) {
                    val context = fragment.requireContext()
                    fragment.lifecycleScope.launch { CountDialogCoroutine(fragment, context, stations).run() }
                } else {
                    fragment.reloadStations(stations, false)
                }
            }
            else -> {
                val passwordInput = first as TextInputEditText
                val confirmInput = second as TextInputEditText
                val fragment = third as SettingsFragment
                val pw1 = passwordInput.text.toString()
                val pw2 = confirmInput.text.toString()
                // Too short or mismatched input turns the switch back off, so it never stays on
                // without a stored password.
                if (pw1.length < 4) {
                    if (!AppLog.getBoolean(fragment, "DeutsiaRadioPrefs", 0, "toast_messages_disabled", false)) {
                        Toast.makeText(fragment.requireContext(), R.string.pw_min_length, Toast.LENGTH_SHORT).show()
                    }
                    fragment.appLockSwitch?.isChecked = false
                } else if (pw1 != pw2) {
                    if (!AppLog.getBoolean(fragment, "DeutsiaRadioPrefs", 0, "toast_messages_disabled", false)) {
                        Toast.makeText(fragment.requireContext(), R.string.pw_no_match, Toast.LENGTH_SHORT).show()
                    }
                    fragment.appLockSwitch?.isChecked = false
                } else {
                    // The password is stored before app_lock_enabled is set, so the flag never
                    // becomes true without a password.
                    PasswordUtil.storePassword(fragment.requireContext(), pw1)
                    fragment.requireContext()
                        .getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                        .edit { putBoolean("app_lock_enabled", true) }
                    fragment.refreshAppLockRows()
                    fragment.updateRadioBrowserRowState()
                    if (!fragment.requireContext()
                            .getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                            .getBoolean("toast_messages_disabled", false)
                    ) {
                        Toast.makeText(fragment.requireContext(), R.string.app_lock_enabled_msg, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
