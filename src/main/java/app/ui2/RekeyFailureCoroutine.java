package app.ui2;

import android.util.Log;
import android.widget.Toast;

import app.util.AppLog;

/**
 * Runs when the re-key fails. It dismisses the progress dialog, logs the exception and shows its
 * message. Unlike the success path, the app is not restarted.
 */
public final class RekeyFailureCoroutine extends s2.h_2 implements A2.p_2 {
   public final i.f_2 dialog;
   public final Exception error;
   public final SettingsFragment fragment;

   public RekeyFailureCoroutine(i.f_2 dialog, Exception error, SettingsFragment fragment, q2.c_2 completion) {
      super(2, completion);
      this.dialog = dialog;
      this.error = error;
      this.fragment = fragment;
   }

   @Override
   public final q2.c_2 create(Object value, q2.c_2 completion) {
      return new RekeyFailureCoroutine(this.dialog, this.error, this.fragment, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      RekeyFailureCoroutine coroutine = (RekeyFailureCoroutine)this.create((J2.w_2)scope, (q2.c_2)completion);
      m2.m_2 unit = m2.m_2.a;
      coroutine.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      r2.a_2 suspended = r2.a_2.COROUTINE_SUSPENDED;
      k2.m_2.G(result);
      this.dialog.dismiss();
      Throwable error = this.error;
      Log.e("SettingsFragment", "Failed to re-key database", error);
      SettingsFragment fragment = this.fragment;
      if(!AppLog.getBoolean(fragment, "DeutsiaRadioPrefs", 0, "toast_messages_disabled", false)) {
         // Uses a long toast (1) because it carries the error text. getMessage may be null and is
         // passed to the format as is.
         Toast.makeText(fragment.N(), fragment.o(new Object[]{error.getMessage()}, 2131821101), 1).show();
      }

      return m2.m_2.a;
   }
}
