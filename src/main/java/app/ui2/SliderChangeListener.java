/*
 * Slider listener whose action number decides what a value change does. Actions 0 and 1 pass the
 * value to the primary or secondary strength of an EqualizerFragment's audioEffects, but only for
 * changes the user makes, not ones set in code. Any other action shows the value as a whole-number
 * percentage in a TextView.
 */
package app.ui2;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;

public final class SliderChangeListener implements Slider.OnChangeListener {
    public final int action;
    public final Object target;

    public SliderChangeListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
        switch (this.action) {
            case 0:
                if (fromUser) {
                    ((EqualizerFragment) this.target).audioEffects.setPrimaryStrength((short) ((int) value));
                    return;
                }
                return;
            case 1:
                if (fromUser) {
                    ((EqualizerFragment) this.target).audioEffects.setSecondaryStrength((short) ((int) value));
                    return;
                }
                return;
            default:
                ((TextView) this.target).setText(((int) value) + "%");
                return;
        }
    }
}
