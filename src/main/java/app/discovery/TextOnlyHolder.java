/*
 * Caches the row's TextView with id android.R.id.text1 when the holder is built. label is null if
 * the view has no such child.
 */
package app.discovery;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TextOnlyHolder extends RecyclerView.ViewHolder {
    public final TextView label;

    public TextOnlyHolder(View view) {
        super(view);
        this.label = (TextView) view.findViewById(android.R.id.text1);
    }

    /** TagListAdapter reads the label under this name. */
    public TextView getTextView() {
        return label;
    }
}
