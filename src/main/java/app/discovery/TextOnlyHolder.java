package app.discovery;

import android.view.View;
import android.widget.TextView;

import u0.o0_2;

public final class TextOnlyHolder extends o0_2 {
    public final TextView label;

    /**
     * The label is looked up once; a layout without text1 leaves it null.
     */
    public TextOnlyHolder(View view) {
        super(view);
        this.label = (TextView) view.findViewById(android.R.id.text1);
    }
}
