/*
 * Shows a small player bar for one station. The view inflates its layout into itself and wires
 * four clicks to ViewClickHandler variants 0 to 3. The bound station, play state and callbacks are
 * kept in fields for those handlers to read. setStation always clears any leftover dismiss
 * animation before showing the new station or the empty state.
 */
package app.ui2

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.opensource.i2pradio.R
import com.opensource.i2pradio.data.RadioStation

/**
 * Mini player bar in MainActivity's miniPlayerContainer: cover, station name, like, play/pause and
 * close. Bound by app.controllers.PlayerStateHandler; clicks go through ViewClickHandler.
 */
class MiniPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    @JvmField val contentView: View
    @JvmField val coverImage: ImageView
    @JvmField val titleText: TextView
    @JvmField val iconButton: MaterialButton
    @JvmField val likeButton: MaterialButton
    @JvmField val closeButton: MaterialButton
    @JvmField val bufferingIndicator: ProgressBar

    /**
     * Null while no station is shown. Set by bindStation and cleared by setStation(null).
     */
    @JvmField var currentStation: RadioStation? = null
    @JvmField var isPlaying = false

    /**
     * The callbacks stay null until the owner assigns them.
     */
    @JvmField var onPlayStateChanged: ((Boolean) -> Unit)? = null
    @JvmField var onActionClick: (() -> Unit)? = null
    @JvmField var onStationClick: ((RadioStation) -> Unit)? = null
    @JvmField var onAnimationDone: (() -> Unit)? = null

    init {
        // Attached to this view, so the layout's views become children of this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.view_mini_player, this, true)
        contentView = findViewById(R.id.mini_player_content)
        coverImage = findViewById(R.id.mini_player_cover)
        titleText = findViewById(R.id.mini_player_title)
        iconButton = findViewById(R.id.mini_player_play_pause)
        likeButton = findViewById(R.id.mini_player_like)
        closeButton = findViewById(R.id.mini_player_close)
        bufferingIndicator = findViewById(R.id.mini_player_buffering)

        // Variants: 0 close, 1 play/pause, 2 the content area, 3 like.
        closeButton.setOnClickListener(ViewClickHandler(this, 0))
        iconButton.setOnClickListener(ViewClickHandler(this, 1))
        contentView.setOnClickListener(ViewClickHandler(this, 2))
        likeButton.setOnClickListener(ViewClickHandler(this, 3))
    }

    /** Shows a new station (null clears it) and resets the bar after a dismiss animation. */
    fun setStation(station: RadioStation?) {
        // Runs before both branches, so a bar left faded or shrunk by a dismiss becomes fully
        // visible for a new station and for the empty state.
        refresh(this)
        if (station == null) {
            currentStation = null
            titleText.text = ""
            // An empty bar shows the default radio image. The like and play icons are left as they
            // were.
            coverImage.setImageResource(R.drawable.radio)
            return
        }
        bindStation(station)
    }

    /**
     * Sets only the station, name and like icon. The cover and the animation state are left
     * unchanged.
     */
    fun bindStation(station: RadioStation) {
        currentStation = station
        titleText.text = station.name
        setLiked(station.isLiked)
    }

    fun setPlayingState(playing: Boolean) {
        isPlaying = playing
        // Playing shows the pause icon and stopped shows the play icon, so the button shows the
        // action a tap will take.
        iconButton.setIconResource(if (playing) R.drawable.ic_pause else R.drawable.ic_play)
    }

    fun setBufferingState(buffering: Boolean) {
        // GONE rather than INVISIBLE, so the hidden indicator takes no space.
        bufferingIndicator.visibility = if (buffering) View.VISIBLE else View.GONE
    }

    fun setLiked(liked: Boolean) {
        likeButton.setIconResource(if (liked) R.drawable.ic_heart else R.drawable.ic_heart_outline)
    }

    companion object {
        /** Undoes the dismiss animation of ViewClickHandler(0). */
        @JvmStatic
        fun refresh(view: MiniPlayerView) {
            // Restores full opacity, unit scale and no vertical offset.
            view.contentView.alpha = 1f
            view.contentView.scaleX = 1f
            view.contentView.scaleY = 1f
            view.contentView.translationY = 0f
        }
    }
}
