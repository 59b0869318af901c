/*
 * Runs after enabling database encryption has failed. It closes the progress dialog, logs the
 * error, and shows a long failure toast unless toasts are turned off. It then clears the
 * encryption markers from the encrypted prefs and resets the encryption switch to off.
 */
package app.ui2;

import android.content.Context;
import com.opensource.i2pradio.R;
import settings.SettingsFragment;
import androidx.appcompat.app.AlertDialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import app.security.SecurePrefsFactory;
import app.util.SettingsHelpers;

import com.google.android.material.materialswitch.MaterialSwitch;

public final class EnableEncryptionErrorJob {
    public final AlertDialog dialog;
    public final Exception error;
    public final MaterialSwitch encryptionSwitch;
    public final SettingsFragment fragment;

    public EnableEncryptionErrorJob(AlertDialog alertDialog, Exception exc, SettingsFragment settingsFragment, MaterialSwitch materialSwitch) {
        this.dialog = alertDialog;
        this.error = exc;
        this.fragment = settingsFragment;
        this.encryptionSwitch = materialSwitch;
    }

    public final void run() {
        this.dialog.dismiss();
        Log.e("SettingsFragment", "Failed to enable database encryption", this.error);
        if (!SettingsHelpers.getBooleanPref(this.fragment, "DeutsiaRadioPrefs", Context.MODE_PRIVATE, "toast_messages_disabled", false)) {
            Toast.makeText(this.fragment.requireContext(), this.fragment.getString(R.string.db_encryption_failed) + ": " + this.error.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Removes db_salt and writes db_encryption_enabled=false, so the stored state says
        // encryption is off, matching the unchecked switch set below.
        SharedPreferences.Editor editor = SecurePrefsFactory.INSTANCE.getEncryptedPrefs(this.fragment.requireContext()).edit();
        editor.remove("db_salt");
        editor.putBoolean("db_encryption_enabled", false);
        // commit writes synchronously, so the prefs are already updated before the switch is
        // touched.
        editor.commit();
        this.encryptionSwitch.setChecked(false);
        this.encryptionSwitch.setEnabled(true);
    }
}
