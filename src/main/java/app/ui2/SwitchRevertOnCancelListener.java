package app.ui2;

import settings.SettingsFragment;
import android.content.DialogInterface;

import com.google.android.material.materialswitch.MaterialSwitch;

/**
 * Undoes a switch change, or drops pending data, when its confirmation dialog is cancelled.
 */
public final class SwitchRevertOnCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final SettingsFragment fragment;

    public SwitchRevertOnCancelListener(SettingsFragment settingsFragment, int kind) {
        this.kind = kind;
        this.fragment = settingsFragment;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                MaterialSwitch materialSwitch = this.fragment.allowProxyStationsSwitch;
                if (materialSwitch != null) {
                    // The change listener is removed first so setChecked(false) does not call it
                    // and restart the flow that opened the dialog.
                    materialSwitch.setOnCheckedChangeListener(null);
                    materialSwitch.setChecked(false);
                    this.fragment.refreshAllowProxyToggle();
                    break;
                }
                break;
            case 1:
                MaterialSwitch materialSwitch2 = this.fragment.androidAutoSwitch;
                if (materialSwitch2 != null) {
                    materialSwitch2.setOnCheckedChangeListener(null);
                    materialSwitch2.setChecked(false);
                    this.fragment.refreshAndroidAutoToggle();
                    break;
                }
                break;
            default:
                // Kind 2 belongs to the registry import dialog. Cancelling it discards the pending
                // station list.
                this.fragment.stationList = null;
                break;
        }
    }
}
