/*
 * Acts as a one-argument callback for the settings screen, with behaviour chosen by mode. Mode 0
 * takes a TorState, records it and the current time, then reschedules the host's refresh runnable.
 * Any other mode adjusts the settings container's bottom padding depending on whether a station is
 * present.
 */
package app.ui2

import settings.SettingsFragment
import app.tor.TorState
import com.opensource.i2pradio.data.RadioStation

class PlaybackStateListener(private val host: SettingsFragment, private val mode: Int) : (Any?) -> Unit {
    override fun invoke(station: Any?) {
        when (mode) {
            0 -> {
                val state = station as TorState
                host.viewCreatedAt = System.currentTimeMillis()
                // Cancelling the pending refresh first keeps repeated state updates from queueing
                // several refreshes.
                host.mainHandler.removeCallbacks(host.refreshRunnable)
                host.initialTorState = state
                // States with ordinal 1 or 2 refresh without delay
                val ordinal = state.ordinal
                host.mainHandler.postDelayed(host.refreshRunnable, if (ordinal != 1 && ordinal != 2) 100L else 0L)
                return
            }
            else -> {
                val station2 = station as RadioStation?
                val bottom = if (station2 != null) host.cardMarginTop else host.cardMarginBottom
                val container = host.settingsContainer
                if (container != null) {
                    container.setPadding(container.paddingLeft, host.settingsContainer?.paddingTop ?: 0, host.settingsContainer?.paddingRight ?: 0, bottom)
                }
                return
            }
        }
    }
}
