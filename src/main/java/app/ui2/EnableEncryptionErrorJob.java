package app.ui2;

import android.util.Log;
import android.widget.Toast;

import app.security.SecurePrefsFactory;
import app.util.AppLog;

import com.google.android.material.materialswitch.MaterialSwitch;

/**
 * Runs after enabling database encryption has failed. It rolls the stored state back to
 * unencrypted.
 */
public final class EnableEncryptionErrorJob extends s2.h_2 implements A2.p_2 {
    public final i.f_2 dialog;
    public final Exception error;
    public final MaterialSwitch encryptionSwitch;
    public final SettingsFragment fragment;

    public EnableEncryptionErrorJob(i.f_2 alertDialog, Exception exc, SettingsFragment settingsFragment, MaterialSwitch materialSwitch, q2.c_2 continuation) {
        super(2, continuation);
        this.dialog = alertDialog;
        this.error = exc;
        this.fragment = settingsFragment;
        this.encryptionSwitch = materialSwitch;
    }

    @Override
    public final q2.c_2 create(Object obj, q2.c_2 continuation) {
        return new EnableEncryptionErrorJob(this.dialog, this.error, this.fragment, this.encryptionSwitch, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((EnableEncryptionErrorJob) create((J2.w_2) obj, (q2.c_2) continuation)).invokeSuspend(m2.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        r2.a_2 suspended = r2.a_2.COROUTINE_SUSPENDED;
        k2.m_2.G(obj);
        this.dialog.dismiss();
        // The error is logged with its exception before the toast, so the stack trace is kept even
        // when toasts are disabled.
        Log.e("SettingsFragment", "Failed to enable database encryption", this.error);
        if (!AppLog.getBooleanPref(this.fragment, "DeutsiaRadioPrefs", 0, "toast_messages_disabled", false)) {
            Toast.makeText(this.fragment.N(), this.fragment.n(2131821201) + ": " + this.error.getMessage(), 1).show();
        }
        // The salt is removed and the enabled flag is set to false, so nothing points at a key
        // that was never used.
        D0.a_2 editor = (D0.a_2) ((D0.b_2) SecurePrefsFactory.getEncryptedPrefs(this.fragment.N())).edit();
        editor.remove("db_salt");
        editor.putBoolean("db_encryption_enabled", false);
        // The change is written with commit() before the switch is reset.
        editor.commit();
        // The switch returns to off to match the rolled-back state, and is enabled again for
        // another try.
        this.encryptionSwitch.setChecked(false);
        this.encryptionSwitch.setEnabled(true);
        return m2.m_2.a;
    }
}
