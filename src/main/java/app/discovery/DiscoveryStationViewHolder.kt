/*
 * Holds one station row's views, looked up once when the holder is created, plus the image load
 * last started for the row. The adapter reads these fields in its binds, disposes imageRequest
 * before starting a new load, and calls setLiked to draw the like button for either state.
 */
package app.discovery

import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import coil.request.Disposable

import com.google.android.material.button.MaterialButton

import androidx.recyclerview.widget.RecyclerView
import com.opensource.i2pradio.R

/**
 * The adapter argument is kept as a property; the adapter's bind passes it to the row's click
 * listeners.
 */
class DiscoveryStationViewHolder(
    val adapter: DiscoveryStationAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {

    val icon: ImageView = view.findViewById(R.id.station_icon)
    val nameView: TextView = view.findViewById(R.id.station_name)
    val statusView: TextView = view.findViewById(R.id.station_genre)
    val detailsView: TextView = view.findViewById(R.id.station_details)
    val likeButton: MaterialButton = view.findViewById(R.id.like_button)
    val saveButton: MaterialButton = view.findViewById(R.id.save_button)
    /**
     * Null until a bind starts an image load; each later load replaces it.
     */
    var imageRequest: Disposable? = null

    /**
     * Liked shows a filled heart tinted orange; otherwise an outline tinted from the theme's
     * streamInactive attribute.
     */
    fun setLiked(isLiked: Boolean) {
        if (isLiked) {
            likeButton.setIconResource(R.drawable.ic_heart_filled)
            likeButton.setIconTintResource(R.color.orange_500)
        } else {
            likeButton.setIconResource(R.drawable.ic_heart_outline)
            val typedValue = TypedValue()
            // Passing true resolves references, so resourceId names the color resource when the
            // attribute refers to one.
            itemView.context.theme.resolveAttribute(R.attr.streamInactive, typedValue, true)
            // A nonzero resourceId means the attribute points at a color resource. Otherwise
            // typedValue.data holds the raw color, which is wrapped as a single-color tint.
            if (typedValue.resourceId != 0) {
                likeButton.setIconTintResource(typedValue.resourceId)
            } else {
                likeButton.iconTint = ColorStateList.valueOf(typedValue.data)
            }
        }
    }
}
