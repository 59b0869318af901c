/*
 * Reacts to the sleep-timer switch in the dialog. The pickers are enabled or disabled to match it,
 * a 30-minute duration is filled in when it is turned on at zero, and the summary text is then
 * redrawn.
 */
package app.ui2;

import settings.SettingsFragment;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;

public final class SleepTimerSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final NumberPicker hoursPicker;
    public final NumberPicker minutesPicker;
    public final MaterialSwitch timerSwitch;
    public final TextView summaryView;
    public final SettingsFragment fragment;

    public SleepTimerSwitchListener(NumberPicker hoursPicker, NumberPicker minutesPicker, TextView summaryView, MaterialSwitch timerSwitch, SettingsFragment fragment) {
        this.hoursPicker = hoursPicker;
        this.minutesPicker = minutesPicker;
        this.timerSwitch = timerSwitch;
        this.summaryView = summaryView;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Disabling the pickers while the switch is off means presets remain the only way to
        // change the duration then.
        SettingsFragment.setPickersEnabled(this.hoursPicker, this.minutesPicker, isChecked);
        // Enabling with no duration set falls back to 30 minutes
        if (isChecked && SettingsFragment.totalMinutes(this.hoursPicker, this.minutesPicker) == 0) {
            // The hours are set to 0 as well, so the total is exactly 30 minutes.
            this.hoursPicker.setValue(0);
            this.minutesPicker.setValue(30);
        }
        SettingsFragment.updateTimerPreview(this.hoursPicker, this.minutesPicker, this.summaryView, this.timerSwitch, this.fragment);
    }
}
