package app.ui2;

import settings.SettingsFragment;
import android.view.animation.OvershootInterpolator;
import android.widget.CompoundButton;

import app.util.AppLog;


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
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 1:
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 2:
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 3:
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 4:
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 5:
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 6:
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 7:
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 8:
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 9:
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 10:
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 11:
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 12:
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 13:
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 14:
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 15:
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            default:
                AppLog.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
        }
    }
}
