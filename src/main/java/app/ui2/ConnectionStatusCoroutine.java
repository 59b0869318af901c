/*
 * Shows a connection test result. run() re-enables the button, writes the result's message into
 * the status view, colours it dark green on success or dark red on failure, and makes it visible.
 */
package app.ui2;

import android.view.View;
import settings.SettingsFragment;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

public final class ConnectionStatusCoroutine {
   public final MaterialButton button;
   public final SettingsFragment fragment;
   public final TestResult status;
   public final TextView statusView;

   public ConnectionStatusCoroutine(MaterialButton button, TextView statusView, TestResult status, SettingsFragment fragment) {
      this.button = button;
      this.statusView = statusView;
      this.status = status;
      this.fragment = fragment;
   }

   public final void run() {
      this.button.setEnabled(true);
      TestResult status = this.status;
      TextView statusView = this.statusView;
      statusView.setText(status.getMessage());
      int colorId;
      if(status.getSuccess()) {
         colorId = android.R.color.holo_green_dark;
      } else {
         colorId = android.R.color.holo_red_dark;
      }

      // getColor with a null theme reads the plain colour resource through the fragment's
      // resources.
      statusView.setTextColor(this.fragment.getResources().getColor(colorId, null));
      statusView.setVisibility(View.VISIBLE);
   }
}
