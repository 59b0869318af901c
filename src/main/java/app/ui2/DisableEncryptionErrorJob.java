/*
 * Runs after disabling database encryption has failed. It closes the progress dialog, logs the
 * exception under the SettingsFragment tag, and shows a long toast with the failure text and the
 * exception message unless toasts are turned off. Last, it puts the encryption switch back on.
 */
package app.ui2;

import android.content.Context;
import com.opensource.i2pradio.R;
import settings.SettingsFragment;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import app.util.SettingsHelpers;

import com.google.android.material.materialswitch.MaterialSwitch;

public final class DisableEncryptionErrorJob {
    public final AlertDialog dialog;
    public final Exception error;
    public final MaterialSwitch encryptionSwitch;
    public final SettingsFragment fragment;

    public DisableEncryptionErrorJob(AlertDialog alertDialog, Exception exc, SettingsFragment settingsFragment, MaterialSwitch materialSwitch) {
        this.dialog = alertDialog;
        this.error = exc;
        this.fragment = settingsFragment;
        this.encryptionSwitch = materialSwitch;
    }

    public final void run() {
        this.dialog.dismiss();
        Log.e("SettingsFragment", "Failed to disable database encryption", this.error);
        if (!SettingsHelpers.getBooleanPref(this.fragment, "DeutsiaRadioPrefs", Context.MODE_PRIVATE, "toast_messages_disabled", false)) {
            // A null exception message appears as the text "null" after the colon, because string
            // concatenation converts null that way.
            Toast.makeText(this.fragment.requireContext(), this.fragment.getString(R.string.db_encryption_failed) + ": " + this.error.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Encryption is still on after the failure, so the switch is set back to checked and
        // enabled again for another attempt.
        this.encryptionSwitch.setChecked(true);
        this.encryptionSwitch.setEnabled(true);
    }
}
