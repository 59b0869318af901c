/*
 * Tracks whether the I2P HTTP proxy accepts TCP connections at proxyHost:proxyPort. checkStatus
 * blocks for up to three seconds, so its caller must not be the main thread. It only posts to
 * listeners when the state changes. The fields are volatile so that readers on other threads see
 * what the poller writes, and listeners in stateListeners are always called on the main thread.
 */
package app.i2p

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.data.radio.ProxyType
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList

/** State of the local I2P HTTP proxy that I2P stations go through; polled by PollTask kind 0. */
object I2PManager {
    @JvmField @Volatile var proxyHost: String = ProxyType.I2P.defaultHost
    @JvmField @Volatile var proxyPort: Int = ProxyType.I2P.defaultPort
    @JvmField @Volatile var state: I2PState = I2PState.DISCONNECTED
    /**
     * Copy-on-write iteration lets listeners be added or removed while the main thread walks the
     * list, without ConcurrentModificationException.
     */
    @JvmField val stateListeners = CopyOnWriteArrayList<(I2PState) -> Unit>()
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun isConnected(): Boolean = state == I2PState.CONNECTED

    /** Connects to the proxy port once; listeners hear of a change on the main thread. */
    @JvmStatic
    fun checkStatus() {
        val newState = try {
            // Timeout, refusal and an unresolvable host all land in the catch as DISCONNECTED, and
            // use closes the socket on either path.
            Socket().use { it.connect(InetSocketAddress(proxyHost, proxyPort), 3000) }
            I2PState.CONNECTED
        } catch (e: Exception) {
            I2PState.DISCONNECTED
        }
        // When the state is unchanged nothing is posted, so listeners hear only transitions.
        if (newState == state) return
        state = newState
        // The captured newState is delivered, not the field, so a later change before this
        // runnable runs does not alter what this batch reports.
        handler.post {
            for (listener in stateListeners) {
                try {
                    listener(newState)
                } catch (e: Exception) {
                    Log.e("I2PManager", "Error notifying state listener", e)
                }
            }
        }
    }
}
