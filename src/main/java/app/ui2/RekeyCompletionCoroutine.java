/*
 * Finishes a successful database re-key. run() dismisses the progress dialog, shows a
 * password-changed toast unless toast_messages_disabled is set, and then restarts the app through
 * SettingsFragment.restartApp, so the toast is queued before the restart.
 */
package app.ui2;

import android.content.Context;
import com.opensource.i2pradio.R;
import settings.SettingsFragment;
import androidx.appcompat.app.AlertDialog;
import android.widget.Toast;

import app.util.SettingsHelpers;

public final class RekeyCompletionCoroutine {
   public final AlertDialog dialog;
   public final SettingsFragment fragment;

   public RekeyCompletionCoroutine(AlertDialog dialog, SettingsFragment fragment) {
      this.dialog = dialog;
      this.fragment = fragment;
   }

   public final void run() {
      this.dialog.dismiss();
      SettingsFragment fragment = this.fragment;
      if(!SettingsHelpers.getBooleanPref(fragment, "DeutsiaRadioPrefs", Context.MODE_PRIVATE, "toast_messages_disabled", false)) {
         Toast.makeText(fragment.requireContext(), R.string.password_changed, Toast.LENGTH_SHORT).show();
      }

      SettingsFragment.restartApp(fragment);
   }
}
