/*
 * Dialog button listener that cancels the dialog it belongs to; every value of kind takes the same
 * cancel path, so a click has the same effect whichever kind it was built with.
 */
package app.ui2;

import settings.SettingsFragment;
import android.content.DialogInterface;


public final class DialogCancelClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogCancelClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                dialogInterface.cancel();
                break;
            default:
                dialogInterface.cancel();
                break;
        }
    }
}
