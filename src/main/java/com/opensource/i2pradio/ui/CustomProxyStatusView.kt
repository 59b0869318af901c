/*
 * Shows a custom-proxy status chip in one of three looks: connected, not configured, or a warning
 * that a proxy is required. updateStatus works out the state from whether the host is empty and
 * from the proxyRequired flag. It then cancels any running pulse and resets the icon scale before
 * it sets the icon, texts, colours and content description. The connected look plays a short scale
 * bump, while the required look starts an endless alpha pulse. pulseAnimator is the only animation
 * held between calls, and both updates and detaching clear it. Compact mode overrides setShowText
 * for text visibility, and clicks on the inner container go to a callback that can be set at any
 * time.
 */
package com.opensource.i2pradio.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.opensource.i2pradio.R
import app.ui2.ProxyState

class CustomProxyStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Only view reference exposed outside the class; the title, detail and container stay private.
     */
    val icon: ImageView
    private val titleText: TextView
    private val detailText: TextView
    private val container: View

    /**
     * Non-null only while the required-state pulse runs, so updateStatus and onDetachedFromWindow
     * have something to cancel.
     */
    private var pulseAnimator: ObjectAnimator? = null
    /**
     * While true, setShowText does nothing, so the texts stay hidden.
     */
    private var compactMode: Boolean = false

    /**
     * Read at click time rather than captured in init, so a listener set after construction still
     * fires.
     */
    private var onStatusClickListener: (() -> Unit)? = null
    /** The chip's click action under the name the shared click listener reads. */
    val statusClickAction: (() -> Unit)? get() = onStatusClickListener

    init {
        // With attachToRoot true the inflated layout becomes a child of this FrameLayout, and the
        // lookups below find its views.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_proxy_status, this, true)

        icon = view.findViewById(R.id.proxyStateIcon)
        titleText = view.findViewById(R.id.txtProxyTitle)
        detailText = view.findViewById(R.id.txtProxyDetail)
        container = view.findViewById(R.id.proxyContainer)

        // The listener sits on the inner container, not on this view, so only taps on that child
        // reach onStatusClickListener.
        container.setOnClickListener {
            onStatusClickListener?.invoke()
        }
        container.isClickable = true
        container.isFocusable = true
    }

    /**
     * Updates the custom proxy indicator from the current proxy settings.
     *
     * @param port               The configured custom proxy port (0 if unset).
     * @param host               The configured custom proxy host (empty if unset).
     * @param label              Proxy type label shown together with the port.
     * @param proxyRequired      When true, an empty host is shown as PROXY_REQUIRED
     *                           rather than NOT_CONFIGURED.
     */
    fun updateStatus(port: Int, host: String, label: String, proxyRequired: Boolean = false) {
        // Branch order matters: an empty host with proxyRequired gives PROXY_REQUIRED, any
        // non-empty host gives CONNECTED even when a proxy is required, and an empty host without
        // the flag gives NOT_CONFIGURED; port and label never affect the state.
        val state = when {
            proxyRequired && host.isEmpty()    -> ProxyState.PROXY_REQUIRED
            host.isNotEmpty()                  -> ProxyState.CONNECTED
            else                               -> ProxyState.NOT_CONFIGURED
        }

        // Resets run before any branch so a pulse or enlarged scale from the previous state does
        // not carry over; each branch sets alpha itself.
        pulseAnimator?.cancel()
        pulseAnimator = null
        icon.scaleX = 1f
        icon.scaleY = 1f

        when (state) {
            ProxyState.CONNECTED -> {
                icon.setImageResource(R.drawable.material_vpn_key_24px)
                icon.alpha = 1f
                titleText.text = context.getString(R.string.proxy_status_connected)
                // One TypedValue is reused for both theme colour lookups, and data holds the
                // resolved colour after each call.
                val typedValue = TypedValue()
                context.theme.resolveAttribute(com.google.android.material.R.attr.colorOnSurface, typedValue, true)
                titleText.setTextColor(typedValue.data)
                // Port text needs both a non-empty label and a positive port: label "HTTP" with
                // port 8080 gives "HTTP port: 8080", while port 0 or an empty label shows the
                // unset string.
                detailText.text = if (label.isNotEmpty() && port > 0) {
                    "$label port: $port"
                } else {
                    context.getString(R.string.const_unset)
                }
                context.theme.resolveAttribute(com.google.android.material.R.attr.colorOnSurfaceVariant, typedValue, true)
                detailText.setTextColor(typedValue.data)
                contentDescription = context.getString(R.string.content_desc_proxy_connected)
                // Only the connected state bumps the icon.
                bump()
            }

            ProxyState.NOT_CONFIGURED -> {
                icon.setImageResource(R.drawable.material_vpn_key_off_24px)
                icon.alpha = 1f
                titleText.text = context.getString(R.string.proxy_status_off)
                titleText.setTextColor(context.getColor(R.color.ink_on_paper_secondary))
                detailText.text = context.getString(R.string.proxy_status_off_detail)
                detailText.setTextColor(context.getColor(R.color.ink_on_paper_secondary))
                contentDescription = context.getString(R.string.content_desc_proxy_off)
            }

            else -> {
                // PROXY_REQUIRED and any remaining state: a proxy is required
                // but no host is configured, shown as a warning.
                icon.setImageResource(R.drawable.material_vpn_key_off_24px)
                icon.alpha = 1f
                titleText.text = context.getString(R.string.proxy_status_required)
                titleText.setTextColor(context.getColor(R.color.amber_text))
                detailText.text = context.getString(R.string.proxy_status_required_detail)
                detailText.setTextColor(context.getColor(R.color.amber_text))
                contentDescription = context.getString(R.string.content_desc_proxy_required)
                // Pulse the icon until the state changes.
                pulseAnimator = ObjectAnimator.ofFloat(icon, "alpha", 0.6f, 1f).apply {
                    // Alpha runs from 0.6 to 1 in 1000 ms and back again, so one full cycle takes
                    // 2 s; INFINITE keeps it going until updateStatus or onDetachedFromWindow
                    // cancels it.
                    duration = 1000
                    repeatCount = ObjectAnimator.INFINITE
                    repeatMode = ObjectAnimator.REVERSE
                    interpolator = AccelerateDecelerateInterpolator()
                    start()
                }
            }
        }
    }

    /**
     * Grows the icon to 1.3x in 150 ms, then the end action shrinks it back to 1x in 300 ms, 450
     * ms in all; it uses the view's own property animator, which is separate from pulseAnimator.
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
        // Stops the endless pulse once the view leaves the window; the scale reset puts the icon
        // back to normal size if it was detached mid-bump.
        pulseAnimator?.cancel()
        pulseAnimator = null
        icon.scaleX = 1f
        icon.scaleY = 1f
    }

    /**
     * Compact mode hides both texts outright, and turning it off makes both visible again even
     * after an earlier setShowText(false).
     */
    fun setCompactMode(compact: Boolean) {
        this.compactMode = compact
        titleText.visibility = if (compact) View.GONE else View.VISIBLE
        detailText.visibility = if (compact) View.GONE else View.VISIBLE
    }

    /**
     * Sets an external callback for the status click.
     */
    fun setOnStatusClickListener(action: () -> Unit) {
        // Replaces any earlier callback; the container listener reads this field on every click.
        this.onStatusClickListener = action
    }

    /**
     * Shows or hides the title and detail text unless compact mode is on.
     */
    fun setShowText(show: Boolean) {
        // In compact mode the request is dropped, not stored, so turning compact mode off later
        // does not apply it.
        if (!compactMode) {
            titleText.visibility = if (show) View.VISIBLE else View.GONE
            detailText.visibility = if (show) View.VISIBLE else View.GONE
        }
    }
}
