/*
 * Shows one registry station row and switches its like button between two looks. The views are
 * looked up once when the holder is built. setLiked then sets the heart icon and adds either an
 * orange tint with a short pop or a tint read from the theme's streamInactive attribute.
 */
package app.discovery

import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.opensource.i2pradio.R

import coil.request.Disposable

import com.google.android.material.button.MaterialButton

import androidx.recyclerview.widget.RecyclerView

class RegistryStationViewHolder(
    val adapter: StationListAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {

    /**
     * findViewById runs once per holder, so each rebind of a recycled row reuses these references.
     */
    val icon: ImageView = view.findViewById(R.id.station_icon)
    val nameView: TextView = view.findViewById(R.id.station_name)
    val statusView: TextView = view.findViewById(R.id.station_genre)
    val detailsView: TextView = view.findViewById(R.id.station_details)
    val likeButton: MaterialButton = view.findViewById(R.id.like_button)
    val saveButton: MaterialButton = view.findViewById(R.id.save_button)
    /**
     * Starts null. It holds a Coil Disposable for an image request, so that request can be
     * disposed when the row shows something else.
     */
    var imageRequest: Disposable? = null

    fun setLiked(isLiked: Boolean) {
        // The icon is chosen first; tint and animation then depend on the same flag.
        val iconRes = if (isLiked) R.drawable.ic_heart_filled else R.drawable.ic_heart_outline
        likeButton.setIconResource(iconRes)

        if (isLiked) {
            likeButton.setIconTintResource(R.color.orange_500)
            // Only liking animates, scaling to 1.3x over 100 ms. The end action receives this
            // holder. Unliking changes the icon without motion.
            likeButton.animate()
                .scaleX(1.3f)
                .scaleY(1.3f)
                .setDuration(100)
                .withEndAction { likeButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start() }
                .start()
        } else {
            val typedValue = TypedValue()
            // resolveRefs is true, so a chain of attribute references is followed to its final
            // value before the branch below reads it.
            itemView.context.theme.resolveAttribute(R.attr.streamInactive, typedValue, true)
            // A nonzero resourceId is a color resource. Otherwise data holds the raw color value.
            if (typedValue.resourceId != 0) {
                likeButton.setIconTintResource(typedValue.resourceId)
            } else {
                likeButton.iconTint = ColorStateList.valueOf(typedValue.data)
            }
        }
    }
}
