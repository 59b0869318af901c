package app.discovery

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.request.Disposable

/**
 * Holds one station row's views. imageRequest keeps the in-flight image load so a rebind can
 * cancel it before the recycled row shows another station.
 */
class StationCardViewHolder(val adapter: StationAdapter, view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(2131296911)
        val nameView: TextView = view.findViewById(2131296913)
        val subtitleView: TextView = view.findViewById(2131296912)
        val positionView: TextView = view.findViewById(2131296790)
        val favoriteButton: ImageButton = view.findViewById(2131296376)

        var imageRequest: Disposable? = null

        fun setLiked(isLiked: Boolean) {
            favoriteButton.setImageResource(if (isLiked) 2131230881 else 2131230882)
            if (isLiked) {
                favoriteButton.imageTintList = ColorStateList.valueOf(itemView.context.getColor(2131099700))
                // Liking pops the button to 1.3x over 100 ms, then back to 1.0x over another 100
                // ms.
                favoriteButton.animate().scaleX(1.3f).scaleY(1.3f).setDuration(100).withEndAction { favoriteButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start() }.start()
            } else {
                // -1 as an ARGB int is opaque white.
                favoriteButton.imageTintList = ColorStateList.valueOf(-1)
            }
        }
    }
