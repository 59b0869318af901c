/*
 * Holds one station row's views, each looked up by id once when the holder is built, plus the
 * StationListAdapter that owns the row. The imageRequest field is mutable and belongs to the
 * holder, so it outlasts a single bind. After the holder is recycled, it can still refer to an
 * earlier row's request until it is replaced.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.request.Disposable
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.opensource.i2pradio.R
import androidx.recyclerview.widget.RecyclerView

/** Caches logo, metadata, favorite, selection, and overflow action views. */
class StationViewHolder(val adapter: StationListAdapter, view: View) :
    RecyclerView.ViewHolder(view) {
    /** The in-flight Coil image request for this row. */
    var imageRequest: Disposable? = null
    val logoView: ImageView = view.findViewById(R.id.image_station_logo)
    val nameView: TextView = view.findViewById(R.id.text_station_name)
    val frequencyView: TextView = view.findViewById(R.id.text_station_frequency)
    val playButton: MaterialButton = view.findViewById(R.id.button_play)
    val favoriteButton: MaterialButton = view.findViewById(R.id.button_favorite)
    val selectCheckBox: MaterialCheckBox = view.findViewById(R.id.checkbox_select)
    val menuIcon: ImageView = view.findViewById(R.id.image_station_menu)
}
