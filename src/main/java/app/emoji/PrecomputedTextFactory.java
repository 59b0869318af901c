/*
 * StationMapper variant that treats text as precomputed only when it is an
 * android.text.PrecomputedText instance.
 */
package app.emoji;

import android.text.PrecomputedText;

public final class PrecomputedTextFactory extends StationMapper {
    @Override
    public final boolean isPrecomputed(CharSequence charSequence) {
        return charSequence instanceof PrecomputedText;
    }

    public PrecomputedTextFactory(int i) {
    	super(i);
    }
}
