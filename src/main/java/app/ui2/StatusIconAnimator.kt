package app.ui2

/**
 * Runs one of several status icon animations chosen by kind. Values other than 0 to 3 take the
 * reset path.
 */
class StatusIconAnimator(
    val target: StatusFragment,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> target.statusIcon.animate().scaleX(1f).scaleY(1f).setDuration(500).start()
            1 -> target.statusIcon.animate().alpha(1f).setDuration(800).start()
            // Moves the icon 10 px left over 50 ms, then chains kind 4 to slide it back to 0,
            // giving a short shake.
            2 -> target.statusIcon.animate().translationX(-10f).setDuration(50).withEndAction(StatusIconAnimator(target, 4)).start()
            3 -> target.statusIcon.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
            else -> target.statusIcon.animate().translationX(0f).setDuration(50).start()
        }
    }
}
