/*
 * Runs when a settings dialog is cancelled. Kind 0 unchecks the allow-proxy-stations switch, kind
 * 1 unchecks androidAutoSwitch, and any other kind drops the fragment's pending station list.
 */
package app.ui2;

import settings.SettingsFragment;
import android.content.DialogInterface;

import com.google.android.material.materialswitch.MaterialSwitch;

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
                MaterialSwitch allowProxySwitch = this.fragment.allowProxyStationsSwitch;
                if (allowProxySwitch != null) {
                    // The change listener is cleared first so that setChecked(false) does not
                    // trigger it; the fragment then refreshes the toggle.
                    allowProxySwitch.setOnCheckedChangeListener(null);
                    allowProxySwitch.setChecked(false);
                    this.fragment.refreshAllowProxyToggle();
                    break;
                }
                break;
            case 1:
                MaterialSwitch androidAutoSwitch = this.fragment.androidAutoSwitch;
                // When the switch is null, both the uncheck and the refresh are skipped.
                if (androidAutoSwitch != null) {
                    androidAutoSwitch.setOnCheckedChangeListener(null);
                    androidAutoSwitch.setChecked(false);
                    this.fragment.refreshAndroidAutoToggle();
                    break;
                }
                break;
            default:
                this.fragment.stationList = null;
                break;
        }
    }
}
