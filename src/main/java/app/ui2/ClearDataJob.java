package app.ui2;

import android.widget.Toast;

import app.util.AppLog;

/**
 * Runs after app data has been cleared. It closes the progress dialog, confirms with a toast and
 * restarts the app.
 */
public final class ClearDataJob extends s2.h_2 implements A2.p_2 {
    public final i.f_2 dialog;
    public final SettingsFragment fragment;

    public ClearDataJob(i.f_2 alertDialog, SettingsFragment settingsFragment, q2.c_2 continuation) {
        super(2, continuation);
        this.dialog = alertDialog;
        this.fragment = settingsFragment;
    }

    @Override
    public final q2.c_2 create(Object obj, q2.c_2 continuation) {
        return new ClearDataJob(this.dialog, this.fragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((ClearDataJob) create((J2.w_2) obj, (q2.c_2) continuation)).invokeSuspend(m2.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        r2.a_2 suspended = r2.a_2.COROUTINE_SUSPENDED;
        k2.m_2.G(obj);
        // The dialog is dismissed before the restart so it is not left attached to the old screen.
        this.dialog.dismiss();
        if (!AppLog.getBooleanPref(this.fragment, "DeutsiaRadioPrefs", 0, "toast_messages_disabled", false)) {
            Toast.makeText(this.fragment.N(), 2131821200, 0).show();
        }
        // The restart is the last step, after the toast has been queued.
        SettingsFragment.restartApp(this.fragment);
        return m2.m_2.a;
    }
}
