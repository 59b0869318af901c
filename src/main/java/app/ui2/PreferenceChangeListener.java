/*
 * Reacts to shared preference changes on behalf of a SettingsFragment. When embedded_tor_enabled
 * changes, it re-reads the stored value and syncs the fragment's switch without firing the
 * switch's own listener, then updates the related section. When the key is in FORCE_ROUTING_KEYS,
 * it enables or disables a media library service component to match two AppPrefs checks, then
 * refreshes the matching toggle. The two checks are independent, so one key could trigger both.
 */
package app.ui2;

import settings.SettingsFragment;
import androidx.appcompat.widget.SwitchCompat;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;

import app.prefs.AppPrefs;
import app.util.SettingsHelpers;


public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final SettingsFragment owner;

    public PreferenceChangeListener(SettingsFragment settingsFragment) {
        this.owner = settingsFragment;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        ComponentName componentName;
        int targetState;
        int componentEnabledSetting;
        SettingsFragment settingsFragment = this.owner;
        if (key != null) {
            // The hash is compared first as a quick filter. equals() then confirms the key, since
            // different strings can share a hash.
            if (key.hashCode() == -148920796 && key.equals("embedded_tor_enabled")) {
                // The value is read back from the named private preferences file, not taken from
                // the sharedPreferences argument.
                boolean torEnabled = SettingsHelpers.getBooleanPref(settingsFragment, "DeutsiaRadioPrefs", Context.MODE_PRIVATE, "embedded_tor_enabled", false);
                CompoundButton torSwitch = settingsFragment.embeddedTorSwitch;
                // If the switch is null, every null check below skips. So the switch is only
                // changed when it exists and shows a different value.
                if (torSwitch == null || torSwitch.isChecked() != torEnabled) {
                    CompoundButton detachedSwitch = settingsFragment.embeddedTorSwitch;
                    if (detachedSwitch != null) {
                        // The listener is removed before setChecked and attached again afterwards
                        // (action 14). Otherwise the programmatic change would run the
                        // checked-change listener as if the user had flipped the switch.
                        detachedSwitch.setOnCheckedChangeListener(null);
                    }
                    SwitchCompat checkedSwitch = settingsFragment.embeddedTorSwitch;
                    if (checkedSwitch != null) {
                        checkedSwitch.setChecked(torEnabled);
                    }
                    CompoundButton reattachedSwitch = settingsFragment.embeddedTorSwitch;
                    if (reattachedSwitch != null) {
                        reattachedSwitch.setOnCheckedChangeListener(new SettingsCheckedChangeListener(settingsFragment, 14));
                    }
                }
                // Runs on every change of this key, whether or not the switch needed syncing.
                settingsFragment.updateTorSection(torEnabled);
            }
        }
        if (SettingsFragment.FORCE_ROUTING_KEYS.contains(key)) {
            Context context = settingsFragment.requireContext();
            // The service is enabled only when the feature is on and not blocked. 1 and 2 are
            // PackageManager's COMPONENT_ENABLED_STATE_ENABLED and
            // COMPONENT_ENABLED_STATE_DISABLED.
            boolean enableService = AppPrefs.isAndroidAutoEnabled(context) && !AppPrefs.isAndroidAutoBlocked(context);
            PackageManager packageManager = context.getPackageManager();
            ComponentName serviceComponent = new ComponentName(context.getPackageName(), "com.opensource.i2pradio.auto.DeutsiaMediaLibraryService");
            if (enableService) {
                componentName = serviceComponent;
                targetState = 1;
            } else {
                componentName = serviceComponent;
                targetState = 2;
            }
            try {
                componentEnabledSetting = packageManager.getComponentEnabledSetting(componentName);
            } catch (IllegalArgumentException ignored) {
                // An unknown component is left as it is
                componentEnabledSetting = targetState;
            }
            // Writes only on a real change. A refused change is
            // swallowed, so the status still refreshes.
            if (componentEnabledSetting != targetState) {
                try {
                    packageManager.setComponentEnabledSetting(componentName, targetState, PackageManager.DONT_KILL_APP);
                } catch (SecurityException ignored) {
                }
            }
            // The toggle refresh runs even when nothing was written or the write was refused.
            settingsFragment.refreshAndroidAutoToggle();
        }
    }
}
