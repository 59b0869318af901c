/*
 * Single dialog button listener shared by several settings dialogs; the int action picks what a
 * click does. The actions are: allow proxy stations, open the import file picker, reset the custom
 * proxy, reset session bandwidth, uncheck the app lock switch, and turn on the auto media service.
 * The last two are importing the pending station list and, for any other value, discarding it.
 * Each branch works on the SettingsFragment passed in, reading its switches and stationList and
 * writing either the DeutsiaRadioPrefs file or AppPrefs.
 */
package app.ui2;

import com.opensource.i2pradio.R;
import settings.SettingsFragment;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import app.prefs.AppPrefs;

import com.opensource.i2pradio.data.RadioStation;

import java.util.ArrayList;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Handled values are 0 to 6; any other value discards the fragment's pending station list.
     */
    public final int action;
    public final SettingsFragment fragment;

    public SettingsDialogClickListener(SettingsFragment settingsFragment, int action) {
        this.action = action;
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                this.fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putBoolean("aa_allow_proxy_stations", true).apply();
                break;
            case 1:
                this.fragment.importLauncher.launch(new String[]{"text/csv", "text/comma-separated-values", "application/json", "audio/x-mpegurl", "audio/mpegurl", "audio/x-scpls", "*/*"});
                break;
            case 2:
                // Resets every custom proxy setting to its default: empty host, port 8080, HTTP,
                // empty credentials, auth None and timeout 30. It also turns both force options
                // off and unchecks the matching switches where they exist.
                AppPrefs.setCustomProxyEnabled(this.fragment.requireContext(), false);
                SwitchCompat customProxySwitch = this.fragment.customProxySwitch;
                if (customProxySwitch != null) {
                    customProxySwitch.setChecked(false);
                }
                this.fragment.setCustomProxyDetailsVisible(false);
                AppPrefs.setCustomProxyHost(this.fragment.requireContext(), "");
                AppPrefs.setCustomProxyPort(this.fragment.requireContext(), 8080);
                AppPrefs.setCustomProxyProtocol(this.fragment.requireContext(), "HTTP");
                AppPrefs.setCustomProxyUsername(this.fragment.requireContext(), "");
                AppPrefs.setCustomProxyPassword(this.fragment.requireContext(), "");
                AppPrefs.setCustomProxyAuthType(this.fragment.requireContext(), "None");
                AppPrefs.setCustomProxyTimeout(this.fragment.requireContext(), 30);
                AppPrefs.setForceCustomProxy(this.fragment.requireContext(), false);
                AppPrefs.setForceCustomProxyExceptTorI2p(this.fragment.requireContext(), false);
                SwitchCompat forceCustomProxySwitch = this.fragment.forceCustomProxySwitch;
                if (forceCustomProxySwitch != null) {
                    forceCustomProxySwitch.setChecked(false);
                }
                SwitchCompat forceCustomProxyExceptSwitch = this.fragment.forceCustomProxyExceptSwitch;
                if (forceCustomProxyExceptSwitch != null) {
                    forceCustomProxyExceptSwitch.setChecked(false);
                }
                // Sent through LocalBroadcastManager, so only receivers inside this app process
                // get it.
                Intent intent = new Intent("com.opensource.i2pradio.PROXY_MODE_CHANGED");
                LocalBroadcastManager.getInstance(this.fragment.requireContext()).sendBroadcast(intent);
                this.fragment.updateCustomProxyStatus();
                if (!this.fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getBoolean("toast_messages_disabled", false)) {
                    Toast.makeText(this.fragment.requireContext(), this.fragment.getString(R.string.proxy_custom_reset_msg), Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                // Zeroes the session counter and stamps the reset time with the current clock
                // before the labels refresh, so the labels read the new values.
                this.fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putLong("bandwidth_usage_session", 0L).putLong("bandwidth_usage_last_reset", System.currentTimeMillis()).apply();
                this.fragment.updateBandwidthLabels();
                if (!this.fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getBoolean("toast_messages_disabled", false)) {
                    Toast.makeText(this.fragment.requireContext(), this.fragment.getString(R.string.bandwidth_reset_msg), Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                // Only unchecks the switch; no prefs are written here.
                SwitchCompat appLockSwitch = this.fragment.appLockSwitch;
                if (appLockSwitch != null) {
                    appLockSwitch.setChecked(false);
                }
                break;
            case 5:
                Context context = this.fragment.requireContext();
                context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putBoolean("android_auto_enabled", true).apply();
                // The service is enabled only when the flag just written is on and the app has not
                // blocked it. For example, a blocked setting keeps the service disabled even after
                // this click.
                boolean serviceEnabled = AppPrefs.isAndroidAutoEnabled(context) && !AppPrefs.isAndroidAutoBlocked(context);
                PackageManager packageManager = context.getPackageManager();
                ComponentName componentName = new ComponentName(context.getPackageName(), "com.opensource.i2pradio.auto.DeutsiaMediaLibraryService");
                int newState = serviceEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                // Only touch the media library service when its state actually changes
                boolean needsUpdate;
                try {
                    // An IllegalArgumentException, which is thrown for an unknown component, skips
                    // the update entirely.
                    needsUpdate = packageManager.getComponentEnabledSetting(componentName) != newState;
                } catch (IllegalArgumentException unused) {
                    needsUpdate = false;
                }
                if (needsUpdate) {
                    try {
                        // DONT_KILL_APP keeps the app running while the component state changes; a
                        // SecurityException is swallowed and leaves the state unchanged.
                        packageManager.setComponentEnabledSetting(componentName, newState, PackageManager.DONT_KILL_APP);
                    } catch (SecurityException unused) {
                    }
                }
                this.fragment.setProxyRowsVisible(true);
                this.fragment.refreshAllowProxyToggle();
                break;
            case 6:
                ArrayList<RadioStation> arrayList = this.fragment.stationList;
                // stationList is cleared before reloadStations runs, so a later click finds
                // nothing pending; a null or empty list is left untouched.
                if (arrayList != null && !arrayList.isEmpty()) {
                    SettingsFragment settingsFragment = this.fragment;
                    settingsFragment.stationList = null;
                    settingsFragment.reloadStations(arrayList, false);
                }
                break;
            default:
                this.fragment.stationList = null;
                break;
        }
    }

    /**
     * Builds the import listener: the action is fixed at 6, so a click imports the fragment's
     * stored stationList.
     */
    public SettingsDialogClickListener(SettingsFragment settingsFragment, String sourceName) {
        this.action = 6;
        this.fragment = settingsFragment;
    }
}
