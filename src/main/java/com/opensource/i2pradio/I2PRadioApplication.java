/*
 * Application start-up. It initializes secure preferences, then enables or disables the media
 * library service component to match the user's settings. If embedded Tor is turned on, it
 * initializes the Tor manager, registers the start-up helper as a state listener, and may start
 * the Tor service. Toggling the component is best-effort: lookup and permission errors are
 * swallowed.
 */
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
        boolean autoEnabled;
        int newState;
        // Initialized before any of the preference reads below.
        SecurePrefsFactory.INSTANCE.initialize(this);
        // The component is enabled only when the feature is turned on and not blocked.
        autoEnabled = AppPrefs.isAndroidAutoEnabled(this) && !AppPrefs.isAndroidAutoBlocked(this);
        PackageManager pm = getPackageManager();
        ComponentName cn = new ComponentName(getPackageName(),
                "com.opensource.i2pradio.auto.DeutsiaMediaLibraryService");
        newState = autoEnabled
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // Only touch the component when its state actually differs.
        boolean needsUpdate;
        try {
            needsUpdate = pm.getComponentEnabledSetting(cn) != newState;
        } catch (IllegalArgumentException ignored) {
            // An unknown component makes getComponentEnabledSetting throw
            // IllegalArgumentException, and the component is then left alone.
            needsUpdate = false;
        }
        if (needsUpdate) {
            try {
                // DONT_KILL_APP keeps the running process alive while the component's state
                // changes.
                pm.setComponentEnabledSetting(cn, newState,
                        PackageManager.DONT_KILL_APP);
            } catch (SecurityException ignored) {
            }
        }
        // Embedded Tor stays off unless this preference has been set to true.
        boolean torEnabled = getSharedPreferences("DeutsiaRadioPrefs", MODE_PRIVATE)
                .getBoolean("embedded_tor_enabled", false);
        if (torEnabled) {
            TorManager.init(this);
            TorManager.addStateListener(startupHelper, true);
            boolean autoStart = getSharedPreferences("DeutsiaRadioPrefs", MODE_PRIVATE)
                    .getBoolean("auto_start_tor", true);
            // autoStart defaults to true. Skipping CONNECTED and STARTING avoids a second start.
            if (autoStart
                    && TorManager.state != TorState.CONNECTED
                    && TorManager.state != TorState.STARTING) {
                AppPrefs.startTorService(this);
            }
        }
    }
}
