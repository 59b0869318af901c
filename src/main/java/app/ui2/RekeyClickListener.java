/*
 * Handles a dialog button press in one of two ways chosen by action, reading its generic fields
 * with different casts in each. Action 0 renames a genre filter: if the trimmed input is non-empty
 * and differs from the old name, it launches a coroutine on the main dispatcher. Any other action
 * changes the password. It checks length, confirmation and the current password in that order,
 * stores the new one, and re-keys the database in a coroutine when encryption is on.
 */
package app.ui2;

import com.opensource.i2pradio.R;
import settings.SettingsFragment;
import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;


import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import app.security.PasswordUtil;
import app.security.SecurePrefsFactory;

import app.util.SettingsHelpers;

public final class RekeyClickListener implements DialogInterface.OnClickListener {
   /**
    * With action 0, value is the old name, target a FavoritesFragment and owner the completion
    * function. Otherwise value and target are the new-password and confirm fields, and owner is a
    * SettingsFragment.
    */
   public final int action;
   public final TextInputEditText input;
   public final Object value;
   public final Object target;
   public final Object owner;

   public RekeyClickListener(TextInputEditText input, Object value, Object target, Object owner, int action) {
      this.action = action;
      this.input = input;
      this.value = value;
      this.target = target;
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      switch(this.action) {
      case 0:
         Editable text = this.input.getText();
         String trimmed = null;
         if(text != null) {
            String raw = text.toString();
            if(raw != null) {
               // Null text leaves trimmed null, which becomes an empty string below, so a cleared
               // field is treated like blank input.
               trimmed = StringsKt.trim((CharSequence) raw).toString();
            }
         }

         String newName = trimmed == null ? "" : trimmed;
         // Blank input, or an unchanged name, launches nothing. For example, old name "Rock" and
         // input " Rock " trim to the same value.
         if(newName.length() != 0) {
            String oldName = (String)this.value;
            if(!newName.equals(oldName)) {
               FavoritesFragment fragment = (FavoritesFragment)this.target;
               LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(fragment);
               Function0 onDone = (InvokeAction)this.owner;
               BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, (s, c) -> GenreFilterSaverKt.saveGenreFilter(fragment, oldName, newName, onDone, c));
            }
         }
         break;
      default:
         String currentPassword = String.valueOf(this.input.getText());
         String newPassword = String.valueOf(((TextInputEditText)this.value).getText());
         String confirmedPassword = String.valueOf(((TextInputEditText)this.target).getText());
         int length = newPassword.length();
         SettingsFragment settingsFragment = (SettingsFragment)this.owner;
         // Checks stop at the first failure. The order is fewer than 4 characters ("abc" fails,
         // "abcd" passes), then a mismatch with the confirm field, then a wrong current password.
         // Each failure only shows a toast.
         if(length < 4) {
            // Every toast here is skipped when toast_messages_disabled is true in the
            // DeutsiaRadioPrefs preferences.
            if(!SettingsHelpers.getBooleanPref(settingsFragment, "DeutsiaRadioPrefs", Context.MODE_PRIVATE, "toast_messages_disabled", false)) {
               Toast.makeText(settingsFragment.requireContext(), R.string.password_too_short, Toast.LENGTH_SHORT).show();
            }
         } else if(!newPassword.equals(confirmedPassword)) {
            if(!SettingsHelpers.getBooleanPref(settingsFragment, "DeutsiaRadioPrefs", Context.MODE_PRIVATE, "toast_messages_disabled", false)) {
               Toast.makeText(settingsFragment.requireContext(), R.string.password_mismatch, Toast.LENGTH_SHORT).show();
            }
         } else {
            Context context = settingsFragment.requireContext();
            if(!PasswordUtil.INSTANCE.verifyPassword(context, currentPassword)) {
               if(!SettingsHelpers.getBooleanPref(settingsFragment, "DeutsiaRadioPrefs", Context.MODE_PRIVATE, "toast_messages_disabled", false)) {
                  Toast.makeText(settingsFragment.requireContext(), R.string.password_current_incorrect, Toast.LENGTH_SHORT).show();
               }
            } else {
               // The new password is stored before the database re-key starts, and both the old
               // and new passwords are passed to setupDatabase.
               PasswordUtil.INSTANCE.storePassword(context, newPassword);
               if(SecurePrefsFactory.INSTANCE.isDatabaseEncryptionEnabled(settingsFragment.requireContext())) {
                  MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(settingsFragment.requireContext());
                  builder.setMessage(R.string.password_rekeying);
                  // The progress dialog cannot be cancelled and is handed to the coroutine;
                  // nothing in this method dismisses it.
                  builder.setCancelable(false);
                  AlertDialog progressDialog = builder.create();
                  progressDialog.show();
                  // EmptyCoroutineContext adds no dispatcher of its own, so the launch uses
                  // whatever the lifecycle scope supplies.
                  BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(settingsFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> DatabaseSetupCoroutineKt.setupDatabase(settingsFragment, currentPassword, newPassword, progressDialog, c));
               } else if(!SettingsHelpers.getBooleanPref(settingsFragment, "DeutsiaRadioPrefs", Context.MODE_PRIVATE, "toast_messages_disabled", false)) {
                  Toast.makeText(settingsFragment.requireContext(), R.string.password_changed, Toast.LENGTH_SHORT).show();
               }
            }
         }
      }

   }
}
