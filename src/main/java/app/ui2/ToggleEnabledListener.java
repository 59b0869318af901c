/*
 * Enables or disables two label and number picker pairs together to match a compound button's
 * checked state, so the pickers can only be used while the button is checked.
 */
package app.ui2;

import settings.SettingsFragment;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;


public final class ToggleEnabledListener implements CompoundButton.OnCheckedChangeListener {
    public final TextView firstLabel;
    public final NumberPicker firstPicker;
    public final TextView secondLabel;
    public final NumberPicker secondPicker;

    public ToggleEnabledListener(TextView firstLabel, NumberPicker firstPicker, TextView secondLabel,
            NumberPicker secondPicker) {
        this.firstLabel = firstLabel;
        this.firstPicker = firstPicker;
        this.secondLabel = secondLabel;
        this.secondPicker = secondPicker;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        TextView textView = this.firstLabel;
        NumberPicker numberPicker = this.firstPicker;
        TextView otherTextView = this.secondLabel;
        NumberPicker otherNumberPicker = this.secondPicker;
        // None of the four views is null-checked, so each must be given at construction or this
        // call throws.
        textView.setEnabled(isChecked);
        numberPicker.setEnabled(isChecked);
        otherTextView.setEnabled(isChecked);
        otherNumberPicker.setEnabled(isChecked);
    }
}
