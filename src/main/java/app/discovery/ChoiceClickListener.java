package app.discovery;

import android.content.DialogInterface;

import java.util.ArrayList;

/** Runs the callback stored at the clicked position. */
public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ArrayList choices;

    public ChoiceClickListener(ArrayList choices, int kind) {
        this.kind = kind;
        this.choices = choices;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Both kinds act the same. which must index choices or get throws
        // IndexOutOfBoundsException, and each element must be a Function0 or the cast fails.
        switch (this.kind) {
            case 0:
                ((kotlin.jvm.functions.Function0) this.choices.get(which)).invoke();
                return;
            default:
                ((kotlin.jvm.functions.Function0) this.choices.get(which)).invoke();
                return;
        }
    }
}
