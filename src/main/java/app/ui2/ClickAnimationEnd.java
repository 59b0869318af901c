/*
 * Each run starts a new animator from SettingsHelpers.animateScale on the button held here.
 * Running the object twice starts two animations, and nothing is kept that could cancel one.
 */
package app.ui2;

import settings.SettingsFragment;
import android.view.animation.OvershootInterpolator;
import android.widget.CompoundButton;

import app.util.SettingsHelpers;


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

    /**
     * kind is only stored. Any int is accepted, and values outside 0 to 15 take the default
     * branch.
     */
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
                // With an overshoot interpolator, a higher tension carries the scale further past
                // its target before it settles.
                SettingsHelpers.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 1:
                SettingsHelpers.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 2:
                SettingsHelpers.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 3:
                SettingsHelpers.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 4:
                SettingsHelpers.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 5:
                SettingsHelpers.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 6:
                SettingsHelpers.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 7:
                SettingsHelpers.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 8:
                SettingsHelpers.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 9:
                SettingsHelpers.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 10:
                SettingsHelpers.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 11:
                SettingsHelpers.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 12:
                SettingsHelpers.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 13:
                SettingsHelpers.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 14:
                SettingsHelpers.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            case 15:
                SettingsHelpers.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
            default:
                // Negative kinds and kinds above 15 end up here.
                SettingsHelpers.animateScale(this.button, 1.0f, 1.0f, 150L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
        }
    }
}
