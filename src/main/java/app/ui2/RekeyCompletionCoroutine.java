package app.ui2;

import android.widget.Toast;

import app.util.AppLog;

/**
 * Runs after a successful re-key. It dismisses the progress dialog, shows the same toast text used
 * when encryption is unavailable, then restarts the app.
 */
public final class RekeyCompletionCoroutine extends s2.h_2 implements A2.p_2 {
   public final i.f_2 dialog;
   public final SettingsFragment fragment;

   public RekeyCompletionCoroutine(i.f_2 dialog, SettingsFragment fragment, q2.c_2 completion) {
      super(2, completion);
      this.dialog = dialog;
      this.fragment = fragment;
   }

   @Override
   public final q2.c_2 create(Object value, q2.c_2 completion) {
      return new RekeyCompletionCoroutine(this.dialog, this.fragment, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // Each call runs a fresh copy to completion in one pass. This body never suspends.
      RekeyCompletionCoroutine coroutine = (RekeyCompletionCoroutine)this.create((J2.w_2)scope, (q2.c_2)completion);
      m2.m_2 unit = m2.m_2.a;
      coroutine.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      r2.a_2 suspended = r2.a_2.COROUTINE_SUSPENDED;
      k2.m_2.G(result);
      this.dialog.dismiss();
      SettingsFragment fragment = this.fragment;
      if(!AppLog.getBoolean(fragment, "DeutsiaRadioPrefs", 0, "toast_messages_disabled", false)) {
         Toast.makeText(fragment.N(), 2131820617, 0).show();
      }

      SettingsFragment.restartApp(fragment);
      return m2.m_2.a;
   }
}
