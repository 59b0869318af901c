/*
 * Holds one choice row's views for a RecyclerView adapter, so binding can set the title and the
 * checked state without searching the row. A field is null when the row layout lacks that id.
 */
package app.ui2;

import com.opensource.i2pradio.R;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Looks up the title, using the platform text1 id, and the radio button once, when the holder is
 * created.
 */
public final class ChoiceViewHolder extends RecyclerView.ViewHolder {
   public final RadioButton radio;
   public final TextView title;

   public ChoiceViewHolder(View view) {
      super(view);
      this.title = (TextView)view.findViewById(android.R.id.text1);
      this.radio = (RadioButton)view.findViewById(R.id.choice_radio);
   }
}
