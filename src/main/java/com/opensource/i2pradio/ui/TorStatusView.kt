/*
 * Shows a Tor status chip built from a TorState and two stored settings. updateState first stops
 * all animations and resets the icon transforms, then reads whether Tor is forced. When forced,
 * the non-connected states skip the grey off look. They show the connected look if TorManager
 * reports a connection, or an endless waiting pulse if it does not. CONNECTED always plays a scale
 * bump, and an unforced ERROR plays a one-shot horizontal shake. The pulse and rotation animators
 * are the shared animation state, cleared on every update and on detach.
 */
package com.opensource.i2pradio.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.opensource.i2pradio.R
import app.tor.TorManager
import app.tor.TorState

class TorStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Only view reference exposed outside the class.
     */
    val icon: ImageView
    private val titleText: TextView
    private val container: View

    /**
     * Non-null only while the waiting pulse runs, so stopAnimations can cancel it.
     */
    private var pulseAnimator: ObjectAnimator? = null
    private var rotationAnimator: ObjectAnimator? = null
    private var compactMode: Boolean = false

    /**
     * Read at click time, so a listener set after init still fires.
     */
    private var onStatusClickListener: (() -> Unit)? = null
    /** The chip's click action under the name the shared click listener reads. */
    val statusClickAction: (() -> Unit)? get() = onStatusClickListener

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_tor_status, this, true)

        icon = view.findViewById(R.id.torStateIcon)
        titleText = view.findViewById(R.id.txtTorTitle)
        container = view.findViewById(R.id.torContainer)

        container.setOnClickListener {
            onStatusClickListener?.invoke()
        }
        container.isClickable = true
        container.isFocusable = true
    }

    fun updateState(state: TorState) {
        // Runs first so an earlier pulse or transform does not leak into the new state; every
        // branch then sets alpha itself.
        stopAnimations()

        // Read preferences to see if Tor is forced
        val sharedPrefs = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
        val forceTorAll = sharedPrefs.getBoolean("force_tor_all", false)
        val forceTorExceptI2P = sharedPrefs.getBoolean("force_tor_except_i2p", false)
        // Either flag counts as forced; only when both are false do the grey off and starting
        // looks appear.
        val isTorEnabled = forceTorAll || forceTorExceptI2P

        when (state) {
            TorState.IDLE, TorState.STOPPED -> {
                // If Tor is forced via settings, do not go grey/inactive.
                // Instead, show it as connected if it already is, or pulse while waiting.
                if (isTorEnabled) {
                    // When Tor is forced, IDLE/STOPPED and STARTING look the same: connected if
                    // TorManager.isConnected() is true, otherwise the waiting pulse.
                    if (TorManager.isConnected()) {
                        showConnected()
                    } else {
                        startPulse()
                    }
                } else {
                    // Unforced idle or stopped: the off icon dimmed to half alpha with secondary
                    // text colour.
                    icon.setImageResource(R.drawable.tor_off)
                    icon.alpha = 0.5f
                    titleText.text = context.getString(R.string.tor_status_off)
                    titleText.setTextColor(context.getColor(R.color.ink_on_paper_secondary))
                    contentDescription = context.getString(R.string.content_desc_tor_off)
                }
            }
            TorState.STARTING -> {
                if (isTorEnabled) {
                    if (TorManager.isConnected()) {
                        showConnected()
                    } else {
                        startPulse()
                    }
                } else {
                    // Unforced STARTING uses the same dim off icon and differs from the off look
                    // only in its texts.
                    icon.setImageResource(R.drawable.tor_off)
                    icon.alpha = 0.5f
                    titleText.text = context.getString(R.string.tor_status_starting)
                    titleText.setTextColor(context.getColor(R.color.ink_on_paper_secondary))
                    contentDescription = context.getString(R.string.content_desc_tor_starting)
                }
            }
            TorState.CONNECTED -> {
                // CONNECTED ignores the forced flags and uses the plain connected description,
                // unlike showConnected.
                icon.setImageResource(R.drawable.tor_connected)
                icon.alpha = 1f
                titleText.text = context.getString(R.string.tor_status_connected)
                titleText.setTextColor(context.getColor(R.color.on_air_red))
                contentDescription = context.getString(R.string.content_desc_tor_connected)
                bump()
            }
            TorState.ERROR -> {
                // When forced, ERROR always shows the waiting pulse and does not consult
                // TorManager.
                if (isTorEnabled) {
                    startPulse()
                } else {
                    icon.setImageResource(R.drawable.tor_bound)
                    icon.alpha = 1f
                    titleText.text = context.getString(R.string.tor_status_bound)
                    titleText.setTextColor(context.getColor(R.color.tor_bound))
                    contentDescription = context.getString(R.string.content_desc_tor_bound)
                    // Eight keyframes give seven segments of about 71 ms each in the 500 ms run,
                    // ending at 0; the animator is not stored in a field, and the next
                    // stopAnimations resets translationX to 0.
                    ObjectAnimator.ofFloat(icon, "translationX", 0f, 10f, -10f, 10f, -10f, 5f, -5f, 0f).apply {
                        duration = 500
                        start()
                    }
                }
            }
        }
    }

    /**
     * The look for forced mode while connected, identical to CONNECTED except for its content
     * description.
     */
    private fun showConnected() {
        icon.setImageResource(R.drawable.tor_connected)
        icon.alpha = 1f
        titleText.text = context.getString(R.string.tor_status_connected)
        titleText.setTextColor(context.getColor(R.color.on_air_red))
        contentDescription = context.getString(R.string.content_desc_tor_connected_forced)
        bump()
    }

    /**
     * The waiting look for forced mode: full-alpha off icon, primary ink text, then the alpha
     * pulse, which runs from 0.6 to 1 over 1000 ms and back without end; callers run
     * stopAnimations first, as updateState does, so pulseAnimator holds no running pulse when it
     * is replaced.
     */
    private fun startPulse() {
        icon.setImageResource(R.drawable.tor_off)
        icon.alpha = 1f
        titleText.text = context.getString(R.string.tor_status_waiting)
        titleText.setTextColor(context.getColor(R.color.ink_on_paper))
        contentDescription = context.getString(R.string.content_desc_tor_waiting)

        pulseAnimator = ObjectAnimator.ofFloat(icon, "alpha", 0.6f, 1f).apply {
            duration = 1000
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
    }
    /**
     * Resets every transform this class animates (rotation, scale and translationX); alpha is left
     * for the next look to set.
     */
    private fun stopAnimations() {
        pulseAnimator?.cancel()
        pulseAnimator = null
        rotationAnimator?.cancel()
        rotationAnimator = null
        icon.rotation = 0f
        icon.scaleX = 1f
        icon.scaleY = 1f
        icon.translationX = 0f
    }

    /**
     * Grows the icon to 1.3x in 150 ms, then shrinks it back to 1x in 300 ms from the end action.
     */
    private fun bump() {
        icon.animate()
            .scaleX(1.3f)
            .scaleY(1.3f)
            .setDuration(150)
            .withEndAction {
                icon.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(300)
                    .start()
            }
            .start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the endless pulse and resets the transforms when the view leaves the window.
        stopAnimations()
    }

    /**
     * Compact mode hides the title outright, and turning it off shows the title again regardless
     * of setShowText.
     */
    fun setCompactMode(compact: Boolean) {
        this.compactMode = compact
        titleText.visibility = if (compact) View.GONE else View.VISIBLE
    }

    fun setOnStatusClickListener(action: () -> Unit) {
        this.onStatusClickListener = action
    }

    /**
     * Dropped in compact mode, not stored for later.
     */
    fun setShowText(show: Boolean) {
        if (!compactMode) {
            titleText.visibility = if (show) View.VISIBLE else View.GONE
        }
    }
}
