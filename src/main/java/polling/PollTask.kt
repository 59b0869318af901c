/*
 * Runs one check on whatever thread PollLoop gives it; any kind other than 0 or 1 runs the Tor
 * health check.
 */
package polling

import app.i2p.I2PManager
import app.tor.TorManager

/** Work of the PollLoop loops: 0 polls the I2P proxy, 1 is a Tor reconnect attempt, 6 a Tor health check. */
class PollTask(private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> I2PManager.checkStatus()
            1 -> TorManager.reconnect()
            else -> TorManager.checkHealth()
        }
    }
}
