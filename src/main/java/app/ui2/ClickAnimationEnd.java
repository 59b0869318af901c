package app.ui2;

import settings.SettingsFragment;
import android.view.animation.OvershootInterpolator;
import android.widget.CompoundButton;

import app.util.AppLog;

import java.util.Set;

/**
 * Bounces a compound button back to full size with an overshoot.
 */
public final class ClickAnimationEnd implements Runnable {
    /**
     * The value of kind does not change the result. Every branch, default included, runs the same
     * animation.
     */
    public final int kind;
    public final CompoundButton button;

    public ClickAnimationEnd(CompoundButton compoundButton, int kind) {
        this.kind = kind;
        this.button = compoundButton;
    }

    @Override
    public final void run() {
        // All cases call animateScale with 1.0 for both scale values and 150, then an overshoot
        // interpolator with tension 1.5. That interpolator passes the target briefly before it
        // settles. Giving one kind its own look means editing that case alone. The others would
        // keep the shared animation.
        switch (this.kind) {
            case 0:
                Set set = SettingsFragment.forcedProxyKeys;
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 1:
                Set set2 = SettingsFragment.forcedProxyKeys;
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 2:
                Set set3 = SettingsFragment.forcedProxyKeys;
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 3:
                Set set4 = SettingsFragment.forcedProxyKeys;
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 4:
                Set set5 = SettingsFragment.forcedProxyKeys;
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 5:
                Set set6 = SettingsFragment.forcedProxyKeys;
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 6:
                Set set7 = SettingsFragment.forcedProxyKeys;
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 7:
                Set set8 = SettingsFragment.forcedProxyKeys;
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 8:
                Set set9 = SettingsFragment.forcedProxyKeys;
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 9:
                Set set10 = SettingsFragment.forcedProxyKeys;
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 10:
                Set set11 = SettingsFragment.forcedProxyKeys;
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 11:
                Set set12 = SettingsFragment.forcedProxyKeys;
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 12:
                Set set13 = SettingsFragment.forcedProxyKeys;
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 13:
                Set set14 = SettingsFragment.forcedProxyKeys;
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 14:
                Set set15 = SettingsFragment.forcedProxyKeys;
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 15:
                Set set16 = SettingsFragment.forcedProxyKeys;
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            default:
                Set set17 = SettingsFragment.forcedProxyKeys;
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
        }
    }
}
