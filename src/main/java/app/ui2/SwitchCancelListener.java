/*
 * Restores a settings switch after its dialog is cancelled. Mode 0 turns it back on and any other
 * mode turns it off, and each mode re-enables it so it can be toggled again.
 */
package app.ui2;

import settings.SettingsFragment;
import android.content.DialogInterface;
import android.widget.CompoundButton;

import com.google.android.material.materialswitch.MaterialSwitch;


/**
 * Re-enables the switch and resets its checked state when a dialog is cancelled.
 */
public final class SwitchCancelListener implements DialogInterface.OnCancelListener {

    /**
     * In the settings listener, modes 0 and 1 are used with the encryption dialogs and mode 2 with
     * the need-password dialog.
     */
    public final int mode;
    public final CompoundButton toggle;

    public SwitchCancelListener(CompoundButton compoundButton, int mode) {
        this.mode = mode;
        this.toggle = compoundButton;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Modes 0 and 1 cast the button to MaterialSwitch, so they need one; the default branch
        // calls setChecked on the plain CompoundButton and works with any switch type, while
        // unchecking like mode 1.
        switch (this.mode) {
            case 0:
                CompoundButton compoundButton = this.toggle;
                ((MaterialSwitch) compoundButton).setChecked(true);
                compoundButton.setEnabled(true);
                break;
            case 1:
                CompoundButton compoundButton2 = this.toggle;
                ((MaterialSwitch) compoundButton2).setChecked(false);
                compoundButton2.setEnabled(true);
                break;
            default:
                CompoundButton compoundButton3 = this.toggle;
                compoundButton3.setChecked(false);
                compoundButton3.setEnabled(true);
                break;
        }
    }
}
