/*
 * Commits the sleep-timer dialog when OK is pressed. It saves the chosen minutes to preferences,
 * sends the service a set or cancel request, and refreshes the settings button.
 */
package app.ui2;

import android.content.Context;
import settings.SettingsFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.NumberPicker;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.opensource.i2pradio.RadioService;

public final class SleepTimerConfirmListener implements DialogInterface.OnClickListener {
    public final MaterialSwitch timerSwitch;
    public final SettingsFragment fragment;
    public final MaterialButton button;
    public final NumberPicker hoursPicker;
    public final NumberPicker minutesPicker;

    public SleepTimerConfirmListener(MaterialSwitch timerSwitch, SettingsFragment fragment, MaterialButton button, NumberPicker hoursPicker, NumberPicker minutesPicker) {
        this.timerSwitch = timerSwitch;
        this.fragment = fragment;
        this.button = button;
        this.hoursPicker = hoursPicker;
        this.minutesPicker = minutesPicker;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // A switched-off timer counts as 0 minutes, whatever the pickers show.
        int totalMinutes = this.timerSwitch.isChecked() ? SettingsFragment.totalMinutes(this.hoursPicker, this.minutesPicker) : 0;
        SettingsFragment fragment = this.fragment;
        // The 0 stored for a disabled timer is what makes the next dialog fall back to its
        // 30-minute default.
        fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putInt("sleep_timer_minutes", totalMinutes).apply();
        Intent intent = new Intent(fragment.requireContext(), RadioService.class);
        // Any non-positive total sends the cancel action, even when the switch is on. The minutes
        // extra is attached in both cases.
        intent.setAction(totalMinutes > 0 ? "com.opensource.i2pradio.SET_SLEEP_TIMER" : "com.opensource.i2pradio.CANCEL_SLEEP_TIMER");
        intent.putExtra("sleep_timer_minutes", totalMinutes);
        fragment.requireContext().startService(intent);
        // The button is refreshed after the preference is saved.
        fragment.updateSleepTimerButton(this.button);
    }
}
