/*
 * Dialog button listener that puts a MaterialSwitch back into a fixed state and re-enables it:
 * mode 0 checks it and every other mode unchecks it.
 */
package app.ui2;

import settings.SettingsFragment;
import android.content.DialogInterface;

import com.google.android.material.materialswitch.MaterialSwitch;


/**
 * Re-enables the switch and puts it back to its previous checked state when a dialog button is pressed.
 */
public final class SwitchRevertClickListener implements DialogInterface.OnClickListener {

    /**
     * In the settings listener, mode 1 follows a refused enable and mode 0 a refused disable.
     */
    public final int mode;

    public final MaterialSwitch toggle;

    public SwitchRevertClickListener(MaterialSwitch materialSwitch, int mode) {
        this.mode = mode;
        this.toggle = materialSwitch;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button argument is ignored, so the same reset happens whichever button this listener
        // is attached to.
        switch (this.mode) {
            case 0:
                MaterialSwitch toggle = this.toggle;
                toggle.setChecked(true);
                toggle.setEnabled(true);
                break;
            default:
                MaterialSwitch materialSwitch = this.toggle;
                materialSwitch.setChecked(false);
                materialSwitch.setEnabled(true);
                break;
        }
    }
}
