/*
 * Decides for each gesture whether the touched view or its parent gets the drag. Touch down claims
 * it from the parent, and only a clearly vertical move or the end of the gesture gives it back.
 */
package app.discovery

import android.view.MotionEvent
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * Keeps the parent from intercepting touches until a mostly vertical drag beyond the slop is seen.
 */
internal class HorizontalSwipeTouchListener(
    private val startX: Ref.FloatRef,
    private val startY: Ref.FloatRef,
    private val touchSlop: Int
) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The start point goes into the shared refs so later MOVE events measure their
                // distance from it.
                this.startX.element = event.x
                this.startY.element = event.y
                val parent = v.parent
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val parent = v.parent
                parent?.requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_MOVE -> {
                val currentX: Float = event.x
                val startXVal: Float = this.startX.element
                val absDx: Float = Math.abs(currentX - startXVal)
                val currentY: Float = event.y
                val startYVal: Float = this.startY.element
                val absDy: Float = Math.abs(currentY - startYVal)

                if (absDy > this.touchSlop) {
                    // Vertical travel must exceed twice the horizontal. With slop 8 and dy 12, dx
                    // 5 releases the parent (12 > 10), while dx 7 does not (12 > 14 is false).
                    if (absDy > absDx * 2.0f) {
                        val parent = v.parent
                        parent?.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
            else -> {
                // Ignore other actions like ACTION_OUTSIDE
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false
    }
}
