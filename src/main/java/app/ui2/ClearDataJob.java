/*
 * Closes a progress dialog once database encryption has been turned on, shows a short confirmation
 * toast unless toasts are turned off in the shared prefs, then restarts the app through the
 * settings fragment.
 */
package app.ui2;

import android.content.Context;
import com.opensource.i2pradio.R;
import settings.SettingsFragment;
import androidx.appcompat.app.AlertDialog;
import android.widget.Toast;

import app.util.SettingsHelpers;

public final class ClearDataJob {
    public final AlertDialog dialog;
    public final SettingsFragment fragment;

    public ClearDataJob(AlertDialog alertDialog, SettingsFragment settingsFragment) {
        this.dialog = alertDialog;
        this.fragment = settingsFragment;
    }

    public final void run() {
        this.dialog.dismiss();
        // The toast_messages_disabled flag defaults to false, so a missing key still shows the
        // toast.
        if (!SettingsHelpers.getBooleanPref(this.fragment, "DeutsiaRadioPrefs", Context.MODE_PRIVATE, "toast_messages_disabled", false)) {
            Toast.makeText(this.fragment.requireContext(), R.string.db_encryption_enabled_msg, Toast.LENGTH_SHORT).show();
        }
        SettingsFragment.restartApp(this.fragment);
    }
}
