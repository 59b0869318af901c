/*
 * When an animation on the mini player ends, this returns the cover image to unit scale with no
 * vertical offset, then calls the holder's optional onAnimationDone callback.
 */
package app.ui2

import android.animation.Animator

class ScaleResetAnimatorListener(private val holder: MiniPlayerView) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        holder.coverImage.scaleX = 1f
        holder.coverImage.scaleY = 1f
        holder.coverImage.translationY = 0f
        holder.onAnimationDone?.invoke()
    }

    override fun onAnimationStart(animation: Animator) {
    }
    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
