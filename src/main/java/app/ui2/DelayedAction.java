/*
 * Runnable that performs one deferred action on a SettingsFragment, chosen by the mode number
 * given at construction. Modes 0 and 3, and any mode not listed, set MainActivity.isRecreating and
 * then recreate the host activity. Mode 2 recreates without setting that flag. Mode 1 applies the
 * fragment's pending initialTorState to its status display, or instead posts the fragment's
 * refreshRunnable 50 ms later when the display should wait. Every recreate is skipped when the
 * fragment has no activity.
 */
package app.ui2;

import settings.SettingsFragment;
import android.app.Activity;

import app.tor.TorState;

import com.opensource.i2pradio.MainActivity;


public final class DelayedAction implements Runnable {
    public final int mode;
    public final SettingsFragment owner;

    public DelayedAction(SettingsFragment settingsFragment, int mode) {
        this.mode = mode;
        this.owner = settingsFragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                SettingsFragment fragment = this.owner;
                // The static flag is set before recreate() is called, so it is already true while
                // the recreation runs.
                MainActivity.isRecreating = true;
                Activity activity = fragment.getActivity();
                // getActivity() returns null when the fragment is detached, and then the action
                // does nothing.
                if (activity != null) {
                    activity.recreate();
                    return;
                }
                return;
            case 1:
                SettingsFragment settingsFragment = this.owner;
                // A null pending state ends the run without touching the display. Each branch
                // below clears this field after applying it, so a repeated run with nothing new
                // pending does nothing.
                TorState torState = settingsFragment.initialTorState;
                if (torState != null) {
                    // Wall-clock milliseconds since the fragment recorded viewCreatedAt.
                    long elapsedMillis = System.currentTimeMillis() - settingsFragment.viewCreatedAt;
                    // Ordinals 0, 3 and 4 go through a short settle window; ordinals 1 and 2 are
                    // applied at once.
                    switch (torState.ordinal()) {
                        case 0:
                        case 3:
                        case 4:
                            // In the first 100 ms after view creation, a state that differs from
                            // the last one shown is not applied yet. Instead refreshRunnable is
                            // posted for 50 ms later, and initialTorState is kept. Example: 40 ms
                            // elapsed and lastTorState differs, so the update is deferred. At 150
                            // ms elapsed, or when the state equals lastTorState, it is applied
                            // now.
                            if (elapsedMillis < 100) {
                                TorState previousState = settingsFragment.lastTorState;
                                if (previousState != torState) {
                                    settingsFragment.mainHandler.postDelayed(settingsFragment.refreshRunnable, 50);
                                    return;
                                }
                            }
                            // Recording lastTorState and clearing the pending state means a later
                            // equal state passes the window check straight away.
                            settingsFragment.updateTorStatus(torState);
                            settingsFragment.lastTorState = torState;
                            settingsFragment.initialTorState = null;
                            return;
                        case 1:
                        case 2:
                            settingsFragment.updateTorStatus(torState);
                            settingsFragment.lastTorState = torState;
                            settingsFragment.initialTorState = null;
                            return;
                        default:
                            // Reached only for an ordinal not listed above.
                            throw new kotlin.NoWhenBranchMatchedException();
                    }
                } else {
                    return;
                }
            case 2:
                // Unlike modes 0 and 3, this mode leaves MainActivity.isRecreating unchanged.
                SettingsFragment recreateTarget = this.owner;
                Activity hostActivity = recreateTarget.getActivity();
                if (hostActivity != null) {
                    hostActivity.recreate();
                    return;
                }
                return;
            case 3:
                SettingsFragment themeFragment = this.owner;
                MainActivity.isRecreating = true;
                Activity themeActivity = themeFragment.getActivity();
                if (themeActivity != null) {
                    themeActivity.recreate();
                    return;
                }
                return;
            default:
                // Any mode below 0 or above 3 behaves exactly like mode 0.
                SettingsFragment targetFragment = this.owner;
                MainActivity.isRecreating = true;
                Activity targetActivity = targetFragment.getActivity();
                if (targetActivity != null) {
                    targetActivity.recreate();
                    return;
                }
                return;
        }
    }
}
