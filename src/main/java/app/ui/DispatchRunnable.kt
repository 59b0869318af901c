package app.ui

import android.util.Log
import app.discovery.LegacyRouterViewHolder
import app.discovery.StationRowViewHolder
import app.discovery.StationViewHolder2
import app.i2p.I2PManager
import app.i2p.I2PState
import app.tor.TorManager
import app.tor.TorState
import app.ui2.MiniPlayerView
import com.opensource.i2pradio.ui.CustomProxyStatusView
import com.opensource.i2pradio.ui.TorStatusView

/**
 * Runs one of many small UI actions chosen by type. The target must be of the class its branch
 * casts to, or a ClassCastException is thrown. Any other type does nothing.
 */
class DispatchRunnable(
    val type: Int,
    val target: Any?,
) : Runnable {
    override fun run() {
        when (type) {
            12 -> {
                val state = target as I2PState
                // Notify all listeners
                for (listener in I2PManager.stateListeners) {
                    // A throwing listener is logged and skipped, so the remaining listeners are
                    // still notified.
                    try {
                        listener(state)
                    } catch (e: Exception) {
                        Log.e("I2PManager", "Error notifying state listener", e)
                    }
                }
                return
            }

            13 -> {
                val e = target as Exception
                // Only a connected, non-reconnecting state moves to ERROR. Failures in any other
                // state leave the state and message untouched.
                if (TorManager.state == TorState.CONNECTED && !TorManager.isReconnecting) {
                    Log.e("TorManager", "Connection health check failed: " + e.message)
                    TorManager.errorMessage = "Tor connection lost. Please check InviZible."
                    TorManager.setState(TorState.ERROR)
                }
                return
            }

            15 -> {
                val view = target as CustomProxyStatusView
                // This returns the icon to full size, and branches 17–20 do the same for their
                // buttons.
                view.icon.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
                return
            }

            16 -> {
                MiniPlayerView.refresh(target as MiniPlayerView)
                return
            }

            17 -> {
                val view = target as TorStatusView
                view.icon.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
                return
            }

            18 -> {
                val view = target as StationViewHolder2
                view.favoriteButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                return
            }

            19 -> {
                val view = target as StationRowViewHolder
                view.actionButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                return
            }

            20 -> {
                val view = target as LegacyRouterViewHolder
                view.likeButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                return
            }
        }
    }
}
