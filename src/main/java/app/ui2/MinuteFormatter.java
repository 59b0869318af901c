/*
 * Pads NumberPicker values to two digits with Locale.ROOT, so the digits stay ASCII in every
 * locale.
 */
package app.ui2;

import android.widget.NumberPicker;

import java.util.Locale;

/**
 * Shows the minute picker's values with two digits, so 5 reads "05".
 */
public final class MinuteFormatter implements NumberPicker.Formatter {
    @Override
    public String format(int value) {
        return String.format(Locale.ROOT, "%02d", value);
    }
}
