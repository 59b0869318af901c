/*
 * Animator update listener that, depending on type, copies each frame's animated Float into a
 * dropdown end icon's alpha, a CardHelper's drawable alpha and progress, or a shimmer row's
 * horizontal offset.
 */
package app.ui

import android.animation.ValueAnimator
import app.discovery.ShimmerViewHolder
import app.ui.card.CardHelper

class AnimatorUpdateHandler(
    val type: Int,
    val target: Any?,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        when (type) {
            0 -> {
                val dropdown = target as DropdownDelegate
                val animatedFraction = valueAnimator.animatedValue as Float
                dropdown.endIconView.setAlpha(animatedFraction)
                return
            }

            1 -> {
                val cardHelper = target as CardHelper
                val alpha = valueAnimator.animatedValue as Float

                // The Float is scaled to the drawable's integer alpha; 0.5 gives (255 *
                // 0.5).toInt() = 127, since toInt truncates.
                cardHelper.contentDrawable.setAlpha((255 * alpha).toInt())
                cardHelper.animationProgress = alpha
                return
            }

            else -> {
                val contentView = (target as ShimmerViewHolder).contentView
                contentView.translationX = valueAnimator.animatedValue as Float
                return
            }
        }
    }
}
