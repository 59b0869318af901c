/*
 * Handles the confirm button of the password dialog that gates turning database encryption on or
 * off. It reads the typed password and checks it with PasswordUtil. On a mismatch it shows a
 * toast, unless toasts are turned off, and restores the encryption switch: checked for kind 0,
 * unchecked otherwise. On a match it shows a non-cancelable progress dialog and launches a
 * coroutine in the fragment's lifecycle scope. That coroutine is handed the password, the dialog
 * and the switch, and it disables encryption for kind 0 and enables it for every other kind.
 */
package app.ui2;

import android.content.Context;
import com.opensource.i2pradio.R;
import settings.SettingsFragment;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import app.security.PasswordUtil;
import app.util.SettingsHelpers;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;


import androidx.lifecycle.LifecycleOwnerKt;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class PasswordConfirmClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the direction: 0 disables encryption, and any other value enables it.
     */
    public final int kind;
    public final TextInputEditText passwordInput;
    public final SettingsFragment fragment;
    public final MaterialSwitch encryptionSwitch;

    public PasswordConfirmClickListener(TextInputEditText passwordInput, SettingsFragment settingsFragment, MaterialSwitch materialSwitch, int kind) {
        this.kind = kind;
        this.passwordInput = passwordInput;
        this.fragment = settingsFragment;
        this.encryptionSwitch = materialSwitch;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        TextInputEditText input = this.passwordInput;
        switch (this.kind) {
            case 0:
                // String.valueOf turns a null Editable into the text "null", so verifyPassword
                // always receives a non-null string.
                String password = String.valueOf(input.getText());
                if (!PasswordUtil.INSTANCE.verifyPassword(this.fragment.requireContext(), password)) {
                    if (!SettingsHelpers.getBooleanPref(this.fragment, "DeutsiaRadioPrefs", Context.MODE_PRIVATE, "toast_messages_disabled", false)) {
                        Toast.makeText(this.fragment.requireContext(), R.string.password_incorrect, Toast.LENGTH_SHORT).show();
                    }
                    // The password was wrong, so encryption stays on; the switch is rechecked and
                    // enabled again.
                    this.encryptionSwitch.setChecked(true);
                    this.encryptionSwitch.setEnabled(true);
                    break;
                } else {
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this.fragment.requireContext());
                    dialogBuilder.setMessage(R.string.db_encryption_disabling);
                    // Not cancelable, so the user cannot dismiss it while the coroutine runs; the
                    // dialog itself is passed to the coroutine.
                    dialogBuilder.setCancelable(false);
                    AlertDialog progressDialog = dialogBuilder.create();
                    progressDialog.show();
                    // Launched in the fragment's lifecycle scope, so the coroutine is cancelled if
                    // that lifecycle is destroyed.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.fragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> DisableEncryptionCoroutineKt.disableEncryptionCoroutine(this.fragment, password, progressDialog, this.encryptionSwitch, c));
                    break;
                }
            default:
                String password2 = String.valueOf(input.getText());
                if (!PasswordUtil.INSTANCE.verifyPassword(this.fragment.requireContext(), password2)) {
                    if (!SettingsHelpers.getBooleanPref(this.fragment, "DeutsiaRadioPrefs", Context.MODE_PRIVATE, "toast_messages_disabled", false)) {
                        Toast.makeText(this.fragment.requireContext(), R.string.password_incorrect, Toast.LENGTH_SHORT).show();
                    }
                    // The password was wrong for enabling, so the switch returns to unchecked and
                    // becomes usable again.
                    this.encryptionSwitch.setChecked(false);
                    this.encryptionSwitch.setEnabled(true);
                    break;
                } else {
                    MaterialAlertDialogBuilder dialogBuilder2 = new MaterialAlertDialogBuilder(this.fragment.requireContext());
                    dialogBuilder2.setMessage(R.string.db_encryption_enabling);
                    dialogBuilder2.setCancelable(false);
                    AlertDialog progressDialog2 = dialogBuilder2.create();
                    progressDialog2.show();
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.fragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> EnableEncryptionCoroutineKt.enableEncryptionCoroutine(this.fragment, password2, progressDialog2, this.encryptionSwitch, c));
                    break;
                }
        }
    }
}
