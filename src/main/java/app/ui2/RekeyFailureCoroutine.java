/*
 * Handles a failed database re-key. run() dismisses the progress dialog and logs the exception
 * under the SettingsFragment tag, then shows a long toast unless toast_messages_disabled is set.
 * Unlike the success path, it does not restart the app.
 */
package app.ui2;

import android.content.Context;
import com.opensource.i2pradio.R;
import settings.SettingsFragment;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import app.util.SettingsHelpers;

public final class RekeyFailureCoroutine {
   public final AlertDialog dialog;
   public final Exception error;
   public final SettingsFragment fragment;

   public RekeyFailureCoroutine(AlertDialog dialog, Exception error, SettingsFragment fragment) {
      this.dialog = dialog;
      this.error = error;
      this.fragment = fragment;
   }

   public final void run() {
      this.dialog.dismiss();
      Throwable error = this.error;
      Log.e("SettingsFragment", "Failed to re-key database", error);
      SettingsFragment fragment = this.fragment;
      if(!SettingsHelpers.getBooleanPref(fragment, "DeutsiaRadioPrefs", Context.MODE_PRIVATE, "toast_messages_disabled", false)) {
         // The exception message fills the format argument of password_rekey_failed, and a null
         // message is formatted as "null".
         Toast.makeText(fragment.requireContext(), fragment.getString(R.string.password_rekey_failed, error.getMessage()), Toast.LENGTH_LONG).show();
      }
   }
}
