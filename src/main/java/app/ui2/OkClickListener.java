/*
 * Dialog button handler whose stored action number decides what a click does. Action 0 turns a
 * compound button back off and makes it usable again. Any other action calls S() on a
 * RegistryOnlyFragment for every click, and only for button or item index 0 also sets its status
 * text and refreshes it.
 */
package app.ui2;

import settings.SettingsFragment;
import android.content.DialogInterface;
import android.widget.CompoundButton;

import app.discovery.RegistryOnlyFragment;


/**
 * For action 0 the target must be a CompoundButton. For any other action it must be a
 * RegistryOnlyFragment.
 */
public final class OkClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public OkClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int currentAction = this.action;
        Object targetObject = this.target;
        switch (currentAction) {
            case 0:
                CompoundButton compoundButton = (CompoundButton) targetObject;
                // Unchecking comes before re-enabling, so the button ends up off and usable.
                compoundButton.setChecked(false);
                compoundButton.setEnabled(true);
                return;
            default:
                RegistryOnlyFragment childFragment = (RegistryOnlyFragment) targetObject;
                childFragment.S();
                // which is the button or item index passed by DialogInterface. Only index 0
                // changes the status; S() above has already run for every index.
                if (which == 0) {
                    childFragment.statusText = childFragment.getString(2131820636);
                    childFragment.refreshStatus();
                    childFragment.U().o();
                    return;
                }
                return;
        }
    }
}
