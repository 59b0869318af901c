package com.opensource.i2pradio;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import app.tor.TorManager;
import app.tor.TorState;

import app.prefs.AppPrefs;

import app.security.SecurePrefsFactory;

import startup.StartupHelper;

public final class I2PRadioApplication extends Application {
    public static final int DEFAULT_STATE;
    public final StartupHelper startupHelper = new StartupHelper(1);

    static {
        DEFAULT_STATE = 0;
    }

    @Override // android.app.Application
    public final void onCreate() {
        super.onCreate();
        boolean is_auto_enabled;
        int new_state;
        SecurePrefsFactory.INSTANCE.initialize(this);
        // The component is enabled only when auto mode is on and not disabled; every other
        // combination disables it.
        is_auto_enabled = AppPrefs.isAndroidAutoEnabled(this) && !AppPrefs.isAndroidAutoBlocked(this);
        PackageManager pm = getPackageManager();
        ComponentName cn = new ComponentName(getPackageName(),
                "com.opensource.i2pradio.auto.DeutsiaMediaLibraryService");
        new_state = is_auto_enabled
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // Only touch the component when its state actually differs.
        boolean needs_update;
        try {
            // getComponentEnabledSetting throws IllegalArgumentException for a component the
            // package does not declare; that case skips the update.
            needs_update = pm.getComponentEnabledSetting(cn) != new_state;
        } catch (IllegalArgumentException ignored) {
            needs_update = false;
        }
        if (needs_update) {
            try {
                // DONT_KILL_APP keeps this process running through the change. A SecurityException
                // is swallowed so startup goes on.
                pm.setComponentEnabledSetting(cn, new_state,
                        PackageManager.DONT_KILL_APP);
            } catch (SecurityException ignored) {
            }
        }
        boolean tor_enabled = getSharedPreferences("DeutsiaRadioPrefs", MODE_PRIVATE)
                .getBoolean("embedded_tor_enabled", false);
        // The default is false, so Tor work starts only after the preference has been set.
        if (tor_enabled) {
            TorManager.init(this);
            TorManager.addStateListener(startupHelper, true);
            boolean auto_start = getSharedPreferences("DeutsiaRadioPrefs", MODE_PRIVATE)
                    .getBoolean("auto_start_tor", true);
            // auto_start defaults to true. Skipping CONNECTED and STARTING avoids a second start.
            if (auto_start
                    && TorManager.state != TorState.CONNECTED
                    && TorManager.state != TorState.STARTING) {
                AppPrefs.startTorService(this);
            }
        }
    }
}
