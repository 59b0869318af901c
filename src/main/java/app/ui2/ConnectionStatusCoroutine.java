package app.ui2;

import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

/**
 * Shows a connection test result. It re-enables the button, sets the message, colors it dark green
 * on success and dark red otherwise, then makes the status view visible (0).
 */
public final class ConnectionStatusCoroutine extends s2.h_2 implements A2.p_2 {
   public final MaterialButton button;
   public final SettingsFragment fragment;
   public final TestResult status;
   public final TextView statusView;

   public ConnectionStatusCoroutine(MaterialButton button, TextView statusView, TestResult status, SettingsFragment fragment, q2.c_2 completion) {
      super(2, completion);
      this.button = button;
      this.statusView = statusView;
      this.status = status;
      this.fragment = fragment;
   }

   @Override
   public final q2.c_2 create(Object value, q2.c_2 completion) {
      return new ConnectionStatusCoroutine(this.button, this.statusView, this.status, this.fragment, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      ConnectionStatusCoroutine coroutine = (ConnectionStatusCoroutine)this.create((J2.w_2)scope, (q2.c_2)completion);
      m2.m_2 unit = m2.m_2.a;
      coroutine.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      r2.a_2 suspended = r2.a_2.COROUTINE_SUSPENDED;
      k2.m_2.G(result);
      this.button.setEnabled(true);
      TestResult status = this.status;
      TextView statusView = this.statusView;
      statusView.setText(status.message);
      int colorId;
      if(status.success) {
         colorId = android.R.color.holo_green_dark;
      } else {
         colorId = android.R.color.holo_red_dark;
      }

      // The color is read from the fragment's resources with no theme, so theme attributes do not
      // change it.
      statusView.setTextColor(this.fragment.m().getColor(colorId, null));
      statusView.setVisibility(0);
      return m2.m_2.a;
   }
}
