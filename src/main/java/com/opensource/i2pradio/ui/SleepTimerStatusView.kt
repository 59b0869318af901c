/*
 * Shows a self-hiding countdown chip for a sleep timer. startCountdown stores an absolute end
 * time, shows the view and schedules a tick every second on the main looper. Each tick recomputes
 * the remaining time from the clock, so late deliveries do not build up drift. Once time runs out,
 * the tick stops rescheduling and the view hides. Detaching removes pending ticks, and clicks on
 * the inner container go to clickAction.
 */
package com.opensource.i2pradio.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.opensource.i2pradio.R
import util.formatDuration

class SleepTimerStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val timeText: TextView
    private val container: View

    val countdownHandler = Handler(Looper.getMainLooper())
    /**
     * Absolute wall-clock deadline in milliseconds; 0 means no countdown is active.
     */
    private var endTimeMillis: Long = 0L
    private val tickRunnable = object : Runnable {
        override fun run() {
            // Reschedules itself only while time remains; when updateCountdown returns false the
            // chain ends without posting again.
            if (!updateCountdown()) return
            countdownHandler.postDelayed(this, 1000)
        }
    }

    var clickAction: (() -> Unit)? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_sleep_timer_status, this, true)

        timeText = view.findViewById(R.id.txtSleepTimerTime)
        container = view.findViewById(R.id.sleepTimerContainer)

        container.setOnClickListener {
            clickAction?.invoke()
        }
        container.isClickable = true
        container.isFocusable = true

        // Stays hidden until startCountdown gets a positive duration.
        visibility = View.GONE
    }

    fun updateCountdown(): Boolean {
        val remaining = endTimeMillis - System.currentTimeMillis()
        // At or past the deadline the chip hides and the end time clears; returning false tells
        // tickRunnable to stop.
        if (remaining <= 0L) {
            visibility = View.GONE
            endTimeMillis = 0L
            return false
        }
        timeText.text = formatDuration(remaining)
        return true
    }

    fun startCountdown(durationMillis: Long) {
        // Removing pending ticks first keeps a restart from running two tick chains, and a
        // duration of 0 or less acts as a cancel.
        countdownHandler.removeCallbacks(tickRunnable)
        if (durationMillis <= 0L) {
            endTimeMillis = 0L
            visibility = View.GONE
            return
        }
        endTimeMillis = System.currentTimeMillis() + durationMillis
        visibility = View.VISIBLE
        // Fills in the text right away instead of waiting a second for the first tick.
        updateCountdown()
        countdownHandler.postDelayed(tickRunnable, 1000)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only pending ticks are removed and endTimeMillis is kept; the ticking does not resume on
        // reattach unless startCountdown runs again.
        countdownHandler.removeCallbacks(tickRunnable)
    }

    fun setOnSleepTimerClickListener(action: () -> Unit) {
        this.clickAction = action
    }

}
