/*
 * Shows four placeholder rows, each with a horizontally sweeping shimmer. Binding starts a looping
 * ValueAnimator per row, and l cancels it. The shared animators list keeps every running animator
 * so cancelAll can stop them all at once.
 */
package app.discovery

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import com.opensource.i2pradio.R
import u0.N_2
import u0.o0_2

class ShimmerAdapter : N_2() {
    val itemCount = 4
    /**
     * Animators are added when started in f and removed in l; cancelAll empties it.
     */
    val animators = ArrayList<ValueAnimator>()

    override fun a() = itemCount

    override fun h(parent: ViewGroup): o0_2 {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shimmer_station, parent, false)
        return ShimmerViewHolder(this, view)
    }

    override fun f(holder: o0_2, position: Int) {
        val viewHolder = holder as ShimmerViewHolder
        val view = viewHolder.a
        // A view without a ViewGroup parent is bound again once attached, when its post runs.
        if (view.parent !is ViewGroup) { view.post { f(holder, position) }; return }

        // An unmeasured view falls back to 150 dp; at density 2.0 that is 300 px.
        val actualWidth = view.width.takeIf { it > 0 } ?: (150 * view.context.resources.displayMetrics.density).toInt()
        // An unmeasured content view falls back to 80 dp.
        val shimmerWidthFilled = viewHolder.contentView.width.takeIf { it > 0 } ?: (view.context.resources.displayMetrics.density * 80).toInt()

        // Any previous animator on this holder is stopped before a new one takes over its content
        // view.
        viewHolder.animator?.cancel()

        // The sweep starts with the content fully off the left edge and ends at the row's right
        // edge.
        val startX = -shimmerWidthFilled.toFloat()
        val endX = actualWidth.toFloat()

        val animator = ValueAnimator.ofFloat(startX, endX).apply {
            duration = 1000
            // Rows are staggered 100 ms apart; position 3 starts after 300 ms.
            startDelay = position * 100L
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            addUpdateListener { animation ->
                viewHolder.contentView.translationX = animation.animatedValue as Float
            }
            start()
        }

        viewHolder.animator = animator
        viewHolder.adapter.animators.add(animator)
    }

    override fun l(holder: o0_2) {
        val viewHolder = holder as ShimmerViewHolder
        viewHolder.animator?.cancel()
        viewHolder.animator?.let { viewHolder.adapter.animators.remove(it) }
        viewHolder.animator = null
    }

    fun cancelAll() {
        animators.forEach { it.cancel() }
        animators.clear()
    }
}
