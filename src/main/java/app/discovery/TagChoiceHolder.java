/*
 * Holds the label and radio button of one single-choice row, so the adapter that binds the row can
 * set its text and checked state without searching the view tree again on each bind.
 */
package app.discovery;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TagChoiceHolder extends RecyclerView.ViewHolder {
    public final TextView label;
    public final RadioButton radio;

    /**
     * Both views are looked up once here; a layout lacking either id leaves that field null.
     */
    public TagChoiceHolder(View view) {
        super(view);
        // android.R.id.text1 is the platform's standard text id, so any row layout that uses it
        // supplies the label.
        this.label = (TextView) view.findViewById(android.R.id.text1);
        this.radio = (RadioButton) view.findViewById(2131296789);
    }

    /** FilterAdapter reads the label under this name. */
    public TextView getText() {
        return label;
    }
}
