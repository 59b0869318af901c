/*
 * A Runnable that carries out one of five UI steps on a PlayerFragment, chosen by the action code
 * given at construction. Codes 0 and 2 and every other code hide a view. Codes 1 and 3 spring a
 * button back to full scale over 150 ms with an overshoot. PlayerUiUpdater passes code 2 as an
 * animation end action, so playingContent is hidden once its fade-out finishes.
 */
package app.ui2

import android.view.View
import android.view.animation.OvershootInterpolator

class AnimationRunnable(val owner: PlayerFragment, val action: Int) : Runnable {

    // action selects which view is hidden or animated back to full size
    override fun run() {
        when (action) {
            0 -> {
                // recordingCard may be null, and then nothing is hidden.
                owner.recordingCard?.visibility = View.GONE
            }
            1 -> {
                // Every step of the builder chain is null-checked, so a missing infoButton or
                // animator skips the animation without error.
                val btn = owner.infoButton
                if (btn != null) {
                    val anim1 = btn.animate()
                    if (anim1 != null) {
                        val anim2 = anim1.scaleX(1.0f)
                        if (anim2 != null) {
                            val anim3 = anim2.scaleY(1.0f)
                            if (anim3 != null) {
                                val anim4 = anim3.setDuration(150L)
                                if (anim4 != null) {
                                    val anim5 = anim4.setInterpolator(OvershootInterpolator(2.0f))
                                    if (anim5 != null) {
                                        anim5.start()
                                    }
                                }
                            }
                        }
                    }
                }
            }
            2 -> {
                owner.playingContent.visibility = View.GONE
            }
            3 -> {
                owner.playPauseButton.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(150)
                    .setInterpolator(OvershootInterpolator(2.0f))
                    .start()
            }
            else -> {
                // Every code outside 0 to 3 lands here and hides loadingOverlay if it exists.
                owner.loadingOverlay?.visibility = View.GONE
            }
        }
    }
}
