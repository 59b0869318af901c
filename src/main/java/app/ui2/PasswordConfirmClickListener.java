package app.ui2;

import android.content.DialogInterface;
import android.widget.Toast;

import app.security.PasswordUtil;
import app.util.AppLog;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Set;

/**
 * Checks the entered password before an encryption change. Kind 0 handles disabling, and any other
 * kind handles enabling.
 */
public final class PasswordConfirmClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final TextInputEditText passwordInput;
    public final SettingsFragment fragment;
    public final MaterialSwitch encryptionSwitch;

    public PasswordConfirmClickListener(TextInputEditText passwordInput, SettingsFragment settingsFragment, MaterialSwitch materialSwitch, int kind) {
        this.kind = kind;
        this.passwordInput = passwordInput;
        this.fragment = settingsFragment;
        this.encryptionSwitch = materialSwitch;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        o.u_2 input = this.passwordInput;
        switch (this.kind) {
            case 0:
                Set set = SettingsFragment.forcedProxyKeys;
                String password = String.valueOf(input.getText());
                // A wrong password leaves encryption on, so the switch goes back to checked and is
                // enabled again.
                if (!PasswordUtil.verifyPassword(this.fragment.N(), password)) {
                    if (!AppLog.getBooleanPref(this.fragment, "DeutsiaRadioPrefs", 0, "toast_messages_disabled", false)) {
                        Toast.makeText(this.fragment.N(), 2131820615, 0).show();
                    }
                    this.encryptionSwitch.setChecked(true);
                    this.encryptionSwitch.setEnabled(true);
                    break;
                } else {
                    // A progress dialog is shown before the coroutine starts, and that dialog is
                    // passed in. The error jobs dismiss it.
                    i1.b_2 dialogBuilder = new i1.b_2(this.fragment.N());
                    dialogBuilder.k(2131820598);
                    ((i.b_2) dialogBuilder.d).m = false;
                    i.f_2 progressDialog = dialogBuilder.a();
                    progressDialog.show();
                    // The disable work runs in a coroutine with the verified password, switch and
                    // dialog.
                    J2.z_2.m(androidx.lifecycle.Q_2.e(this.fragment), null, new DisableEncryptionCoroutine(this.fragment, password, progressDialog, this.encryptionSwitch, null), 3);
                    break;
                }
            default:
                Set set2 = SettingsFragment.forcedProxyKeys;
                String password2 = String.valueOf(input.getText());
                // A wrong password leaves encryption off, so the switch goes back to unchecked.
                if (!PasswordUtil.verifyPassword(this.fragment.N(), password2)) {
                    if (!AppLog.getBooleanPref(this.fragment, "DeutsiaRadioPrefs", 0, "toast_messages_disabled", false)) {
                        Toast.makeText(this.fragment.N(), 2131820615, 0).show();
                    }
                    this.encryptionSwitch.setChecked(false);
                    this.encryptionSwitch.setEnabled(true);
                    break;
                } else {
                    i1.b_2 dialogBuilder2 = new i1.b_2(this.fragment.N());
                    dialogBuilder2.k(2131820608);
                    ((i.b_2) dialogBuilder2.d).m = false;
                    i.f_2 progressDialog2 = dialogBuilder2.a();
                    progressDialog2.show();
                    // The enable work receives the same progress dialog. On failure
                    // EnableEncryptionErrorJob dismisses it and clears the salt.
                    J2.z_2.m(androidx.lifecycle.Q_2.e(this.fragment), null, new EnableEncryptionCoroutine(this.fragment, password2, progressDialog2, this.encryptionSwitch, null), 3);
                    break;
                }
        }
    }
}
