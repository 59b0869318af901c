/*
 * Keeps the sleep-timer dialog consistent whenever either picker changes. It clamps the minutes,
 * switches the timer on once a non-zero duration is picked, and redraws the summary text.
 */
package app.ui2;

import settings.SettingsFragment;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;

public final class SleepTimerPickerListener implements NumberPicker.OnValueChangeListener {
    public final MaterialSwitch timerSwitch;
    public final NumberPicker hoursPicker;
    public final NumberPicker minutesPicker;
    public final TextView summaryView;
    public final SettingsFragment fragment;

    public SleepTimerPickerListener(NumberPicker hoursPicker, NumberPicker minutesPicker, TextView summaryView, MaterialSwitch timerSwitch, SettingsFragment fragment) {
        this.timerSwitch = timerSwitch;
        this.hoursPicker = hoursPicker;
        this.minutesPicker = minutesPicker;
        this.summaryView = summaryView;
        this.fragment = fragment;
    }

    @Override
    public final void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
        // The clamp runs before the total is read, so the check below sees the adjusted value.
        SettingsFragment.clampMinutePicker(this.hoursPicker, this.minutesPicker);
        // Picking a duration turns the timer on
        if (SettingsFragment.totalMinutes(this.hoursPicker, this.minutesPicker) > 0 && !this.timerSwitch.isChecked()) {
            // setChecked fires the switch's change listener, which enables the pickers and redraws
            // the preview. The call below then redraws it once more.
            this.timerSwitch.setChecked(true);
        }
        SettingsFragment.updateTimerPreview(this.hoursPicker, this.minutesPicker, this.summaryView, this.timerSwitch, this.fragment);
    }
}
