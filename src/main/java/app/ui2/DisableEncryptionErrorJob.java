package app.ui2;

import android.util.Log;
import android.widget.Toast;

import app.util.AppLog;

import com.google.android.material.materialswitch.MaterialSwitch;

/**
 * Runs after disabling database encryption has failed. Encryption is still on at this point.
 */
public final class DisableEncryptionErrorJob extends s2.h_2 implements A2.p_2 {
    public final i.f_2 dialog;
    public final Exception error;
    public final MaterialSwitch encryptionSwitch;
    public final SettingsFragment fragment;

    public DisableEncryptionErrorJob(i.f_2 alertDialog, Exception exc, SettingsFragment settingsFragment, MaterialSwitch materialSwitch, q2.c_2 continuation) {
        super(2, continuation);
        this.dialog = alertDialog;
        this.error = exc;
        this.fragment = settingsFragment;
        this.encryptionSwitch = materialSwitch;
    }

    @Override
    public final q2.c_2 create(Object obj, q2.c_2 continuation) {
        return new DisableEncryptionErrorJob(this.dialog, this.error, this.fragment, this.encryptionSwitch, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((DisableEncryptionErrorJob) create((J2.w_2) obj, (q2.c_2) continuation)).invokeSuspend(m2.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        r2.a_2 suspended = r2.a_2.COROUTINE_SUSPENDED;
        k2.m_2.G(obj);
        // The progress dialog is dismissed first so it does not stay on screen behind the error
        // toast.
        this.dialog.dismiss();
        Log.e("SettingsFragment", "Failed to disable database encryption", this.error);
        if (!AppLog.getBooleanPref(this.fragment, "DeutsiaRadioPrefs", 0, "toast_messages_disabled", false)) {
            // The failure text is followed by ": " and the exception message, shown as a long
            // toast.
            Toast.makeText(this.fragment.N(), this.fragment.n(2131821201) + ": " + this.error.getMessage(), 1).show();
        }
        // The switch goes back to checked to match the encryption that is still active. It is
        // enabled again so the user can retry.
        this.encryptionSwitch.setChecked(true);
        this.encryptionSwitch.setEnabled(true);
        return m2.m_2.a;
    }
}
