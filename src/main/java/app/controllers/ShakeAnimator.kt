package app.controllers

import com.opensource.i2pradio.AuthenticationActivity

/**
 * Steps 0, 1 and rest move the field to +10, −10 and 0 pixels, 50 ms each, about 150 ms in all.
 */
class ShakeAnimator(val activity: AuthenticationActivity, val step: Int) : Runnable {
    override fun run() {
        // Each step chains the next one until the field is back at rest
        when (step) {
            0 -> activity.passwordInputLayout.animate().translationX(10f).setDuration(50).withEndAction(ShakeAnimator(activity, 1)).start()
            1 -> activity.passwordInputLayout.animate().translationX(-10f).setDuration(50).withEndAction(ShakeAnimator(activity, 2)).start()
            else -> activity.passwordInputLayout.animate().translationX(0f).setDuration(50).start()
        }
    }
}
