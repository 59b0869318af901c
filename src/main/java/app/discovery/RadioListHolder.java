package app.discovery;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import u0.o0_2;

public final class RadioListHolder extends o0_2 {
    public final TextView label;
    public final RadioButton radio;

    /**
     * Views are looked up once; a missing id leaves that field null.
     */
    public RadioListHolder(View view) {
        super(view);
        this.label = (TextView) view.findViewById(android.R.id.text1);
        this.radio = (RadioButton) view.findViewById(2131296789);
    }
}
