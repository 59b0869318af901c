/*
 * Binds a station card's favourite state. The views are found once per holder. setLiked swaps the
 * heart drawable, then either tints it orange with a brief pop or sets a plain white tint with no
 * motion.
 */
package app.discovery

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.request.Disposable
import android.graphics.Color
import com.opensource.i2pradio.R

/**
 * Holds one station row's views. imageRequest keeps the in-flight image load so a rebind can
 * cancel it before the recycled row shows another station.
 */
class StationCardViewHolder(val adapter: StationAdapter, view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once at construction, so each rebind of a recycled card skips findViewById.
         */
        val iconView: ImageView = view.findViewById(R.id.card_station_icon)
        val nameView: TextView = view.findViewById(R.id.card_station_name)
        val subtitleView: TextView = view.findViewById(R.id.card_station_subtitle)
        val positionView: TextView = view.findViewById(R.id.card_station_position)
        val favoriteButton: ImageButton = view.findViewById(R.id.card_favorite_button)

        var imageRequest: Disposable? = null

        fun setLiked(isLiked: Boolean) {
            favoriteButton.setImageResource(if (isLiked) R.drawable.ic_heart_filled else R.drawable.ic_heart_card_outline)
            if (isLiked) {
                // getColor resolves orange_500 against the context's theme, and valueOf builds a
                // tint list with that one colour for every state.
                favoriteButton.imageTintList = ColorStateList.valueOf(itemView.context.getColor(R.color.orange_500))
                // Liking pops the button to 1.3x over 100 ms, then back to 1.0x over another 100
                // ms.
                favoriteButton.animate().scaleX(1.3f).scaleY(1.3f).setDuration(100).withEndAction { favoriteButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start() }.start()
            } else {
                // Unliking uses a fixed white tint, not a theme attribute, and starts no
                // animation.
                favoriteButton.imageTintList = ColorStateList.valueOf(Color.WHITE)
            }
        }
    }
