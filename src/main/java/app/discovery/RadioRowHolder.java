package app.discovery;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import u0.o0_2;

public final class RadioRowHolder extends o0_2 {
    public final TextView label;
    public final RadioButton radio;

    public RadioRowHolder(View view) {
        // Views are looked up once; a missing id leaves that field null.
        super(view);
        this.label = (TextView) view.findViewById(android.R.id.text1);
        this.radio = (RadioButton) view.findViewById(2131296789);
    }
}
