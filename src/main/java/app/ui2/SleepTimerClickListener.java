/*
 * Applies one fixed sleep-timer preset to the dialog's hour and minute pickers when a preset
 * button is clicked. The preset code chosen at construction selects the number of minutes. The
 * pickers, switch, summary and fragment are handed to SettingsFragment.applyPreset, which does the
 * update.
 */
package app.ui2;

import settings.SettingsFragment;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;

public final class SleepTimerClickListener implements View.OnClickListener {
    /**
     * This code picks the minutes in onClick. Codes 1 to 6 map to 10, 15, 30, 45, 60 and 120, code
     * 0 maps to 240, and any other code maps to 180.
     */
    public final int preset;
    public final NumberPicker hoursPicker;
    public final NumberPicker minutesPicker;
    public final MaterialSwitch timerSwitch;
    public final TextView summaryView;
    public final SettingsFragment fragment;

    public SleepTimerClickListener(NumberPicker hoursPicker, NumberPicker minutesPicker, MaterialSwitch timerSwitch, TextView summaryView, SettingsFragment fragment, int preset) {
        this.preset = preset;
        this.hoursPicker = hoursPicker;
        this.minutesPicker = minutesPicker;
        this.timerSwitch = timerSwitch;
        this.summaryView = summaryView;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.preset) {
            // Code 0 means the longest preset here, which is 240 minutes, so codes are not ordered
            // by duration.
            case 0:
                SettingsFragment.applyPreset(this.hoursPicker, this.minutesPicker, this.timerSwitch, this.summaryView, this.fragment, 240);
                return;
            case 1:
                SettingsFragment.applyPreset(this.hoursPicker, this.minutesPicker, this.timerSwitch, this.summaryView, this.fragment, 10);
                return;
            case 2:
                SettingsFragment.applyPreset(this.hoursPicker, this.minutesPicker, this.timerSwitch, this.summaryView, this.fragment, 15);
                return;
            case 3:
                SettingsFragment.applyPreset(this.hoursPicker, this.minutesPicker, this.timerSwitch, this.summaryView, this.fragment, 30);
                return;
            case 4:
                SettingsFragment.applyPreset(this.hoursPicker, this.minutesPicker, this.timerSwitch, this.summaryView, this.fragment, 45);
                return;
            case 5:
                SettingsFragment.applyPreset(this.hoursPicker, this.minutesPicker, this.timerSwitch, this.summaryView, this.fragment, 60);
                return;
            case 6:
                SettingsFragment.applyPreset(this.hoursPicker, this.minutesPicker, this.timerSwitch, this.summaryView, this.fragment, 120);
                return;
            // The default branch catches code 7 and any unexpected code, giving 180 minutes.
            default:
                SettingsFragment.applyPreset(this.hoursPicker, this.minutesPicker, this.timerSwitch, this.summaryView, this.fragment, 180);
                return;
        }
    }
}
