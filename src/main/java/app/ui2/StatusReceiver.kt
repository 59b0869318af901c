/*
 * Broadcast receiver whose mode selects which action it reacts to. Mode 0 refreshes the host's
 * bandwidth labels. Any other mode updates the sleep timer button.
 */
package app.ui2

import settings.SettingsFragment
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class StatusReceiver(private val host: SettingsFragment, private val mode: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        when (mode) {
            0 -> {
                // Null intents and other actions are ignored.
                if (intent?.action == "com.opensource.i2pradio.BANDWIDTH_UPDATED") {
                    host.updateBandwidthLabels()
                }
            }
            else -> {
                if (intent?.action == "com.opensource.i2pradio.SLEEP_TIMER_STATE_CHANGED") {
                    val button = host.sleepTimerButton
                    // The button may be null when the host has no button, in which case the
                    // broadcast does nothing.
                    if (button != null) {
                        host.updateSleepTimerButton(button)
                    }
                }
            }
        }
    }
}
