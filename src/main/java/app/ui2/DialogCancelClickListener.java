package app.ui2;

import settings.SettingsFragment;
import android.content.DialogInterface;

import java.util.Set;

/**
 * Every kind calls cancel(). That runs the dialog's OnCancelListener, so the button behaves like
 * dismissing with back, and any switch revert there applies.
 */
public final class DialogCancelClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogCancelClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                Set set = SettingsFragment.forcedProxyKeys;
                dialogInterface.cancel();
                break;
            default:
                Set set2 = SettingsFragment.forcedProxyKeys;
                dialogInterface.cancel();
                break;
        }
    }
}
