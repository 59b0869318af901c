/*
 * Claims each gesture for the list on touch-down by blocking the parent's interception. It hands
 * the gesture back once the finger has moved past the touch slop mostly vertically, or when the
 * gesture ends. The list itself never intercepts, since every path returns false.
 */
package app.discovery

import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

// Keeps the parent from intercepting touches unless the gesture is clearly vertical
class SwipeInterceptListener(
    fragment: Fragment
) : RecyclerView.OnItemTouchListener {
    private val touchSlop = ViewConfiguration.get(fragment.requireContext()).scaledTouchSlop

    private var downX = 0f
    private var downY = 0f

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                rv.parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(e.x - downX)
                val dy = abs(e.y - downY)

                // Vertical means dy is beyond the slop and over twice dx. With a slop of 16 and dy
                // 40, dx 15 releases the parent, while dx 25 does not because 40 is not over 50.
                if (dy > touchSlop && dy > dx * 2) {
                    rv.parent?.requestDisallowInterceptTouchEvent(false)
                    return false
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                rv.parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        return false
    }
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
