/*
 * Opens one settings dialog per action code: theme, color scheme, language, sleep timer, or
 * automatic reconnect. Each dialog starts from the current value in the shared preferences file or
 * the running service. It then hands the chosen result to a separate listener class, passing along
 * the fragment and the settings row button. Choice dialogs keep a label array and, where needed, a
 * parallel value array. The index of the stored value becomes the preselected row, so both arrays
 * must stay in the same order and length. The sleep-timer and reconnect dialogs build picker-based
 * views and wire several listeners that share the same widgets.
 */
package app.ui2;

import settings.SettingsFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.opensource.i2pradio.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.opensource.i2pradio.RadioService;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.appcompat.app.AppCompatDelegate;

import kotlin.collections.ArraysKt;
import kotlin.ranges.RangesKt;

public final class SettingsClickListener implements View.OnClickListener {
    /**
     * Selects the dialog: 0 theme, 1 color scheme, 2 language, 3 sleep timer, and any other value
     * the reconnect dialog.
     */
    public final int action;
    public final SettingsFragment fragment;
    /**
     * The settings row button is passed on to the dialog listeners. The sleep-timer confirm
     * listener refreshes its text after saving.
     */
    public final MaterialButton button;

    public SettingsClickListener(SettingsFragment fragment, MaterialButton button, int action) {
        this.action = action;
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        SettingsFragment fragment = this.fragment;
        MaterialButton button = this.button;
        switch (this.action) {
            case 0: {
                String[] labels = {fragment.getString(R.string.theme_system), fragment.getString(R.string.theme_light), fragment.getString(R.string.theme_dark)};
                int mode = AppCompatDelegate.getDefaultNightMode();
                // Maps the current night mode to a row in the label order system, light, dark.
                // Mode 1 checks row 1, mode 2 checks row 2, and any other mode checks row 0.
                int checkedItem = mode != 1 ? mode != 2 ? 0 : 2 : 1;
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireContext());
                String title = fragment.getString(R.string.theme_title);
                builder.setTitle(title);
                // The handler gets code 0 and the button, so the chosen row can be applied and
                // shown on the button.
                SettingsDialogClickHandler listener = new SettingsDialogClickHandler(fragment, button, 0);
                builder.setSingleChoiceItems(labels, checkedItem, listener);
                builder.show();
                return;
            }
            case 1: {
                String[] labels = {fragment.getString(R.string.color_scheme_purple), fragment.getString(R.string.color_scheme_classic), fragment.getString(R.string.color_scheme_blue), fragment.getString(R.string.color_scheme_peach), fragment.getString(R.string.color_scheme_green), fragment.getString(R.string.color_scheme_orange)};
                // The stored strings line up by index with the labels above. Reordering one array
                // without the other would preselect and save the wrong scheme.
                String[] values = {"purple", "classic", "blue", "peach", "green", "orange"};
                SharedPreferences prefs = fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE);
                String scheme = prefs.getString("color_scheme", "purple");
                // getString can return null even with a default, so the fallback is repeated here.
                if (scheme == null) {
                    scheme = "purple";
                }
                // The old "default" scheme is shown as purple
                int selected = ArraysKt.indexOf(values, !scheme.equals("default") ? scheme : "purple");
                // A stored value not in the list, such as a scheme that was removed, yields -1
                // from indexOf. It then falls back to the first row instead of no selection.
                if (selected < 0) {
                    selected = 0;
                }
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireContext());
                String title = fragment.getString(R.string.color_scheme_title);
                builder.setTitle(title);
                // The listener gets the value array so the clicked index can be turned back into
                // the string to store. Code 1 marks this as the color-scheme choice.
                SettingChoiceListener listener = new SettingChoiceListener(values, fragment, button, 1);
                builder.setSingleChoiceItems(labels, selected, listener);
                builder.show();
                return;
            }
            case 2: {
                String[] labels = {fragment.getString(R.string.language_system), fragment.getString(R.string.language_ar), fragment.getString(R.string.language_de), fragment.getString(R.string.language_en), fragment.getString(R.string.language_es), fragment.getString(R.string.language_fa), fragment.getString(R.string.language_fr), fragment.getString(R.string.language_hi), fragment.getString(R.string.language_it), fragment.getString(R.string.language_ja), fragment.getString(R.string.language_ko), fragment.getString(R.string.language_my), fragment.getString(R.string.language_pt), fragment.getString(R.string.language_ru), fragment.getString(R.string.language_tr), fragment.getString(R.string.language_uk), fragment.getString(R.string.language_vi), fragment.getString(R.string.language_zh)};
                // There are eighteen values in the same order as the eighteen labels; "system" at
                // index 0 is also the fallback row.
                String[] values = {"system", "ar", "de", "en", "es", "fa", "fr", "hi", "it", "ja", "ko", "my", "pt", "ru", "tr", "uk", "vi", "zh"};
                String language = fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getString("app_language", "system");
                int selected = ArraysKt.indexOf(values, language != null ? language : "system");
                if (selected < 0) {
                    selected = 0;
                }
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireContext());
                String title = fragment.getString(R.string.language_dialog_title);
                builder.setTitle(title);
                // The same listener class as the color dialog is used, with code 0 marking the
                // language choice.
                SettingChoiceListener listener = new SettingChoiceListener(values, fragment, button, 0);
                builder.setSingleChoiceItems(labels, selected, listener);
                builder.show();
                return;
            }
            case 3: {
                // The layout is inflated with no parent because the dialog becomes its host
                // through setView below.
                View dialogView = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_sleep_timer, null);
                MaterialSwitch timerSwitch = (MaterialSwitch) dialogView.findViewById(R.id.sleep_timer_switch);
                TextView summaryView = (TextView) dialogView.findViewById(R.id.sleep_timer_label);
                NumberPicker hoursPicker = (NumberPicker) dialogView.findViewById(R.id.sleep_timer_hours);
                NumberPicker minutesPicker = (NumberPicker) dialogView.findViewById(R.id.sleep_timer_minutes);
                MaterialButton preset10 = (MaterialButton) dialogView.findViewById(R.id.preset_10);
                MaterialButton preset15 = (MaterialButton) dialogView.findViewById(R.id.preset_15);
                MaterialButton preset30 = (MaterialButton) dialogView.findViewById(R.id.preset_30);
                MaterialButton preset45 = (MaterialButton) dialogView.findViewById(R.id.preset_45);
                MaterialButton preset60 = (MaterialButton) dialogView.findViewById(R.id.preset_1h);
                MaterialButton preset120 = (MaterialButton) dialogView.findViewById(R.id.preset_2h);
                MaterialButton preset180 = (MaterialButton) dialogView.findViewById(R.id.preset_3h);
                MaterialButton preset240 = (MaterialButton) dialogView.findViewById(R.id.preset_4h);
                RadioService radioService = fragment.radioService;
                // With no service bound the remaining time is 0, so the dialog opens as if no
                // timer were running.
                long remainingMillis = radioService != null ? radioService.getSleepTimerRemainingMillis() : 0L;
                boolean timerActive = remainingMillis > 0L;
                int minutes;
                if (timerActive) {
                    // Round the remaining time up to whole minutes
                    minutes = RangesKt.coerceIn((int) ((remainingMillis + 59999L) / 60000L), 1, 720);
                } else {
                    // The confirm listener writes this value and stores 0 when the timer is
                    // switched off. A positive value therefore restores the last chosen duration.
                    int savedMinutes = fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getInt("sleep_timer_minutes", 0);
                    if (savedMinutes > 0) {
                        minutes = RangesKt.coerceIn(savedMinutes, 1, 720);
                    } else {
                        // This 30-minute default is used when there is no running timer and no
                        // saved duration.
                        minutes = 30;
                    }
                }
                // The ranges are set before the values so each value lands inside its picker's
                // range.
                hoursPicker.setMinValue(0);
                hoursPicker.setMaxValue(12);
                minutesPicker.setMinValue(0);
                minutesPicker.setMaxValue(59);
                minutesPicker.setFormatter(new MinuteFormatter());
                // The total is split into pickers, for example 95 minutes becomes 1 hour and 35
                // minutes.
                hoursPicker.setValue(minutes / 60);
                minutesPicker.setValue(minutes % 60);
                SettingsFragment.clampMinutePicker(hoursPicker, minutesPicker);
                // The switch is set before its listener is attached, so this initial state does
                // not trigger the switch listener's enable and default logic.
                timerSwitch.setChecked(timerActive);
                SettingsFragment.setPickersEnabled(hoursPicker, minutesPicker, timerActive);
                SettingsFragment.updateTimerPreview(hoursPicker, minutesPicker, summaryView, timerSwitch, fragment);
                // One listener instance serves both pickers, because any change needs the same
                // clamp, switch and preview update.
                SleepTimerPickerListener pickerListener = new SleepTimerPickerListener(hoursPicker, minutesPicker, summaryView, timerSwitch, fragment);
                hoursPicker.setOnValueChangedListener(pickerListener);
                minutesPicker.setOnValueChangedListener(pickerListener);
                timerSwitch.setOnCheckedChangeListener(new SleepTimerSwitchListener(hoursPicker, minutesPicker, summaryView, timerSwitch, fragment));
                // The preset codes map to minutes in SleepTimerClickListener. Codes 1 to 7 give
                // 10, 15, 30, 45, 60, 120 and 180, and the 4-hour button uses code 0 for 240.
                preset10.setOnClickListener(new SleepTimerClickListener(hoursPicker, minutesPicker, timerSwitch, summaryView, fragment, 1));
                preset15.setOnClickListener(new SleepTimerClickListener(hoursPicker, minutesPicker, timerSwitch, summaryView, fragment, 2));
                preset30.setOnClickListener(new SleepTimerClickListener(hoursPicker, minutesPicker, timerSwitch, summaryView, fragment, 3));
                preset45.setOnClickListener(new SleepTimerClickListener(hoursPicker, minutesPicker, timerSwitch, summaryView, fragment, 4));
                preset60.setOnClickListener(new SleepTimerClickListener(hoursPicker, minutesPicker, timerSwitch, summaryView, fragment, 5));
                preset120.setOnClickListener(new SleepTimerClickListener(hoursPicker, minutesPicker, timerSwitch, summaryView, fragment, 6));
                preset180.setOnClickListener(new SleepTimerClickListener(hoursPicker, minutesPicker, timerSwitch, summaryView, fragment, 7));
                preset240.setOnClickListener(new SleepTimerClickListener(hoursPicker, minutesPicker, timerSwitch, summaryView, fragment, 0));
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireContext());
                String title = fragment.getString(R.string.sleep_timer_title);
                builder.setTitle(title);
                builder.setView(dialogView);
                // Only OK applies the choice. Cancel has no listener, so it just closes the dialog
                // and leaves the preference and service unchanged.
                builder.setPositiveButton(android.R.string.ok, new SleepTimerConfirmListener(timerSwitch, fragment, button, hoursPicker, minutesPicker));
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
                return;
            }
            default: {
                Context context = fragment.requireContext();
                float density = fragment.getResources().getDisplayMetrics().density;
                // Defaults when nothing is stored are reconnect on, 5 minutes of retrying and a
                // 10-second interval.
                boolean reconnectEnabled = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getBoolean("auto_reconnect_enabled", true);
                // Stored values are clamped to the same bounds as the pickers below, 1 to 30
                // minutes and 5 to 60 seconds. This keeps setValue within each picker's range.
                int durationMinutes = RangesKt.coerceIn(context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getInt("reconnect_duration_minutes", 5), 1, 30);
                int intervalSeconds = RangesKt.coerceIn(context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getInt("reconnect_interval_seconds", 10), 5, 60);
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                // Padding is given in dp and converted to pixels, for example 24 dp at density 2.0
                // gives 48 px.
                int horizontalPadding = (int) (24 * density);
                int verticalPadding = (int) (8 * density);
                layout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                MaterialSwitch reconnectSwitch = new MaterialSwitch(context, null);
                reconnectSwitch.setText(fragment.getString(R.string.settings_auto_reconnect));
                reconnectSwitch.setChecked(reconnectEnabled);
                layout.addView(reconnectSwitch);
                TextView durationLabel = new TextView(context);
                durationLabel.setText(fragment.getString(R.string.settings_reconnect_duration_label));
                int labelTopPadding = (int) (16 * density);
                durationLabel.setPadding(0, labelTopPadding, 0, 0);
                layout.addView(durationLabel);
                NumberPicker durationPicker = new NumberPicker(context);
                durationPicker.setMinValue(1);
                durationPicker.setMaxValue(30);
                durationPicker.setValue(durationMinutes);
                // With wrapping off, scrolling stops at the bounds instead of jumping from 30 back
                // to 1.
                durationPicker.setWrapSelectorWheel(false);
                layout.addView(durationPicker);
                TextView intervalLabel = new TextView(context);
                intervalLabel.setText(fragment.getString(R.string.settings_reconnect_interval_label));
                intervalLabel.setPadding(0, labelTopPadding, 0, 0);
                layout.addView(intervalLabel);
                NumberPicker intervalPicker = new NumberPicker(context);
                intervalPicker.setMinValue(5);
                intervalPicker.setMaxValue(60);
                intervalPicker.setValue(intervalSeconds);
                intervalPicker.setWrapSelectorWheel(false);
                layout.addView(intervalPicker);
                // The labels and pickers start enabled only when reconnect is on. Later toggles
                // are mirrored by the listener attached below.
                durationLabel.setEnabled(reconnectEnabled);
                durationPicker.setEnabled(reconnectEnabled);
                intervalLabel.setEnabled(reconnectEnabled);
                intervalPicker.setEnabled(reconnectEnabled);
                reconnectSwitch.setOnCheckedChangeListener(new ToggleEnabledListener(durationLabel, durationPicker, intervalLabel, intervalPicker));
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                String title = fragment.getString(R.string.settings_auto_reconnect);
                builder.setTitle(title);
                builder.setView(layout);
                // The save listener gets both pickers, the switch, the context and the button, so
                // it can read the final values when the dialog is confirmed.
                builder.setPositiveButton(fragment.getString(R.string.save), new ReconnectSettingsClickListener(durationPicker, intervalPicker, context, reconnectSwitch, fragment, button));
                builder.setNegativeButton(fragment.getString(R.string.cancel), null);
                builder.show();
                return;
            }
        }
    }
}
