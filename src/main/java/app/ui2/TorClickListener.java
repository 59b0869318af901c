/*
 * Handles the Tor controls of the status screen, choosing behaviour by action code and by the
 * ordinal of TorManager's current state. Action 0 acts as a toggle: it enables and starts the
 * built-in service, stops it, or opens the external app, depending on state. Action 1 stops the
 * built-in service in state 1, and otherwise tries to launch the installed external app. Any other
 * action opens the external app directly. Each enable or disable writes the preference flag before
 * starting or stopping the service.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.prefs.AppPrefs;
import app.tor.TorManager;
import kotlin.NoWhenBranchMatchedException;

public final class TorClickListener implements View.OnClickListener {
    public final int action;
    public final StatusFragment fragment;

    public TorClickListener(StatusFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        StatusFragment fragment = this.fragment;
        switch (this.action) {
            case 0: {
                // Ordinals 0 and 3 fall through to the enable-and-start path below. Ordinal 1 does
                // nothing, ordinal 2 disables and stops, and ordinal 4 opens the external app.
                int ordinal = TorManager.state.ordinal();
                if (ordinal != 0) {
                    if (ordinal == 1) {
                        return;
                    }
                    if (ordinal == 2) {
                        fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putBoolean("embedded_tor_enabled", false).apply();
                        AppPrefs.stopTorService(fragment.requireContext());
                        return;
                    }
                    if (ordinal != 3) {
                        if (ordinal != 4) {
                            // Any ordinal above 4 throws, so adding a state requires a matching
                            // branch here.
                            throw new NoWhenBranchMatchedException();
                        }
                        TorManager.openExternalTorApp(fragment.requireContext());
                        return;
                    }
                }
                fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putBoolean("embedded_tor_enabled", true).apply();
                AppPrefs.startTorService(fragment.requireContext());
                return;
            }
            case 1: {
                switch (TorManager.state.ordinal()) {
                    case 1: {
                        fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putBoolean("embedded_tor_enabled", false).apply();
                        AppPrefs.stopTorService(fragment.requireContext());
                        break;
                    }
                    default: {
                        Context context = fragment.requireContext();
                        // A null package skips the launch attempt and goes straight to the
                        // fallback below.
                        String packageName = TorManager.getInstalledTorAppPackage(context);
                        if (packageName != null) {
                            try {
                                Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(packageName);
                                if (launchIntentForPackage != null) {
                                    launchIntentForPackage.addFlags(268435456);
                                    context.startActivity(launchIntentForPackage);
                                    break;
                                }
                            } catch (Exception e) {
                                // A failed launch is only logged. Control then falls through to
                                // the same fallback as a missing app.
                                Log.e("TorManager", "Failed to open InviZible app", e);
                            }
                        }
                        // This is reached when no package is found, the package has no launch
                        // intent, or starting it threw.
                        TorManager.openExternalTorApp(fragment.requireContext());
                        break;
                    }
                }
                return;
            }
            default: {
                TorManager.openExternalTorApp(fragment.requireContext());
                return;
            }
        }
    }
}
