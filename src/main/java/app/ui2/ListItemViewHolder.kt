/*
 * Holds one row's views together with the GenreListAdapter that owns the row. Each view is looked
 * up by id once, when the holder is built.
 */
package app.ui2

import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.opensource.i2pradio.R
import androidx.recyclerview.widget.RecyclerView

/** Caches the title, checkbox and button views for one list row. */
class ListItemViewHolder(val adapter: GenreListAdapter, view: View) :
    RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.text_genre_name)
    val checkBox: MaterialCheckBox = view.findViewById(R.id.checkbox_genre)
    val primaryButton: MaterialButton = view.findViewById(R.id.button_genre_primary)
    val secondaryButton: MaterialButton = view.findViewById(R.id.button_genre_secondary)
}
