/*
 * Tracks whether a local Tor SOCKS proxy is usable and tells listeners when that changes. start
 * probes the port on a worker thread with a SOCKS5 greeting and posts the result to the
 * main-thread handler. There, onConnected moves to CONNECTED and schedules the monitor loop, while
 * onSocksCheckFailed moves to ERROR, which setState turns into a delayed reconnect loop. reconnect
 * and checkHealth each run one probe, and stop cancels everything posted and returns to IDLE.
 * isConnected reflects only the last probe, so other clients route through Tor only after a
 * successful check.
 */
package app.tor

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import polling.PollLoop
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * The Tor manager: connection state with its listeners, the SOCKS endpoint that playback and the
 * registry clients go through, and the check, monitor (PollLoop kind 3) and reconnect (PollLoop kind 4)
 * loops on [handler].
 */
object TorManager {
    private const val TAG = "TorManager"
    /**
     * Packages are checked in this order and the first installed one wins. The first entry is also
     * the store fallback in openExternalTorApp.
     */
    private val TOR_APP_PACKAGES = arrayOf(
        "pan.alexander.tordnscrypt.stable", "pan.alexander.tordnscrypt.gp", "org.torproject.android"
    )

    @JvmField @Volatile var state: TorState = TorState.IDLE
    @JvmField @Volatile var socksHost: String = "127.0.0.1"
    /**
     * Stays -1 until set elsewhere. A probe on port -1 fails in InetSocketAddress with
     * IllegalArgumentException, which checkSocksPort records like any other failure.
     */
    @JvmField @Volatile var socksPort: Int = -1
    /** True while the SOCKS port answered its last check. */
    @JvmField @Volatile var socksPortReady: Boolean = false
    @JvmField @Volatile var errorMessage: String? = null
    @JvmField @Volatile var lastError: String? = null
    @JvmField @Volatile var stopRequested: Boolean = false
    @JvmField @Volatile var isReconnecting: Boolean = false
    @JvmField var monitorThread: Thread? = null
    @JvmField var reconnectThread: Thread? = null
    /**
     * Main-looper handler, so state changes and loop posts run on the main thread. stop() clears
     * everything posted to it.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())

    /**
     * CopyOnWriteArrayList lets setState iterate while a listener adds or removes listeners during
     * its own callback.
     */
    private val listeners = CopyOnWriteArrayList<(TorState) -> Any?>()
    private var appContext: Context? = null
    private var startCallback: ((Boolean) -> Any?)? = null
    private var orbotReceiver: android.content.BroadcastReceiver? = null

    @JvmStatic
    fun init(context: Context) {
        // Keeps only the first application context; later calls do nothing.
        if (appContext == null) appContext = context.applicationContext
    }

    @JvmStatic
    fun addStateListener(listener: (TorState) -> Any?, notifyNow: Boolean) {
        listeners.add(listener)
        // With notifyNow, the listener gets the current state at once on the caller's thread, even
        // though nothing changed.
        if (notifyNow) listener(state)
    }

    @JvmStatic
    fun removeStateListener(listener: (TorState) -> Any?) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun setState(newState: TorState) {
        // A repeated state is dropped, so listeners and the reconnect loop react only to a real
        // change. ERROR followed by ERROR schedules nothing new.
        if (state == newState) return
        state = newState
        for (listener in listeners) {
            // A listener that throws is logged and skipped, so the remaining listeners still hear
            // of the change.
            try {
                listener(newState)
            } catch (e: Exception) {
                Log.e(TAG, "Error notifying state listener", e)
            }
        }
        // An error starts the reconnect loop, which ends once connected or stopped.
        if (newState == TorState.ERROR && !stopRequested) handler.postDelayed(PollLoop(4), 3000L)
    }

    @JvmStatic
    fun isConnected(): Boolean = socksPortReady

    /** Checks the SOCKS port at [socksHost]:[socksPort]; [callback] gets true once connected, false on failure. */
    @JvmStatic
    fun start(callback: (Boolean) -> Any?) {
        // Clears an earlier stop. Otherwise onConnected and onSocksCheckFailed would ignore this
        // start's results.
        stopRequested = false
        startCallback = callback
        errorMessage = null
        setState(TorState.STARTING)
        // An external Tor app (Orbot) reports its state and SOCKS endpoint by broadcast, to this start's callback.
        appContext?.let {
            // The receiver from an earlier start is unregistered first, so only one stays
            // registered. Errors while unregistering are ignored.
            orbotReceiver?.let { old -> runCatching { it.unregisterReceiver(old) } }
            orbotReceiver = app.controllers.RadioBroadcastReceiver(2, callback)
            // Registered as exported, because the status broadcast comes from another app.
            androidx.core.content.ContextCompat.registerReceiver(it, orbotReceiver,
                android.content.IntentFilter("org.torproject.android.intent.action.STATUS"),
                androidx.core.content.ContextCompat.RECEIVER_EXPORTED)
        }
        // The probe can block for about 10 s (5 s to connect, 5 s to read), so it runs off the
        // main thread and reports back through handler.
        thread(name = "TorManager-start") {
            try {
                checkSocksPort()
                handler.post { onConnected() }
            } catch (e: Exception) {
                handler.post { onSocksCheckFailed(e) }
            }
        }
    }

    @JvmStatic
    fun stop() {
        stopRequested = true
        // Removes every pending post, including the monitor and reconnect loops. A probe thread
        // still running may post later, and stopRequested makes that result ignored.
        handler.removeCallbacksAndMessages(null)
        monitorThread?.interrupt()
        reconnectThread?.interrupt()
        socksPortReady = false
        startCallback = null
        // runCatching: a receiver of an earlier application instance (tests) is already gone
        orbotReceiver?.let { receiver -> runCatching { appContext?.unregisterReceiver(receiver) } }
        orbotReceiver = null
        // IDLE is set last, so listeners hear of the stop only after the threads are interrupted
        // and the receiver is gone.
        setState(TorState.IDLE)
    }

    /** One SOCKS5 greeting on the port; throws when nothing answers as a SOCKS5 proxy. */
    @JvmStatic
    fun checkSocksPort() {
        try {
            Socket().use { socket ->
                socket.connect(InetSocketAddress(socksHost, socksPort), 5000)
                // soTimeout limits the read below to 5 s; the connect has its own 5 s limit.
                socket.soTimeout = 5000
                // The SOCKS5 greeting: version 5, one method offered, method 0 (no
                // authentication).
                socket.getOutputStream().write(byteArrayOf(5, 1, 0))
                // Only the first reply byte, the version, is checked; the chosen method is never
                // read.
                if (socket.getInputStream().read() != 5) throw IOException("No SOCKS5 answer on $socksHost:$socksPort")
            }
            // Set only after use has closed the socket without an error.
            socksPortReady = true
        } catch (e: Exception) {
            socksPortReady = false
            lastError = e.message
            // Rethrown after the failure is recorded, so each caller decides what a failure means.
            throw e
        }
    }

    /** Reconnect attempt (PollTask kind 1). */
    @JvmStatic
    fun reconnect() {
        // checkHealth reads this flag so that it does not report a loss while a reconnect probe is
        // running.
        isReconnecting = true
        try {
            checkSocksPort()
            // onConnected also clears pending posts, which ends the reconnect loop, and then
            // starts the monitor loop.
            handler.post { onConnected() }
        } catch (e: Exception) {
            // A failed attempt only logs; the state is left as it is.
            Log.w(TAG, "Reconnect failed: " + e.message)
        } finally {
            isReconnecting = false
        }
    }

    /** Health check while connected (PollTask kind 6). */
    @JvmStatic
    fun checkHealth() {
        try {
            checkSocksPort()
        } catch (e: Exception) {
            handler.post {
                // Checked on the main thread when the post runs. A loss is reported only from
                // CONNECTED and only when no reconnect is running.
                if (state == TorState.CONNECTED && !isReconnecting) {
                    Log.e(TAG, "Connection health check failed: " + e.message)
                    errorMessage = "Tor connection lost. Please check InviZible."
                    setState(TorState.ERROR)
                }
            }
        }
    }

    private fun onConnected() {
        // A result that arrives after stop() is dropped.
        if (stopRequested) return
        // Pending work such as the reconnect loop is cleared before a fresh monitor loop is
        // scheduled 30 s later, so only one loop runs at a time.
        handler.removeCallbacksAndMessages(null)
        errorMessage = null
        setState(TorState.CONNECTED)
        // The start callback fires once and is then cleared, so later reconnects do not call it
        // again.
        startCallback?.invoke(true)
        startCallback = null
        handler.postDelayed(PollLoop(3), 30000L)
    }

    private fun onSocksCheckFailed(e: Exception) {
        // Ignored when a later probe has already made the port ready, or after stop().
        if (!socksPortReady && !stopRequested) {
            Log.e(TAG, "InviZible Pro SOCKS port not accessible: " + e.message)
            errorMessage = "Please open InviZible and start Tor in proxy mode"
            setState(TorState.ERROR)
            // startCallback is not cleared here, so a later successful reconnect still reports
            // true to it.
            startCallback?.invoke(false)
        }
    }

    @JvmStatic
    fun getInstalledTorAppPackage(context: Context): String? = TOR_APP_PACKAGES.firstOrNull {
        try {
            context.packageManager.getPackageInfo(it, 0)
            true
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun openExternalTorApp(context: Context) {
        val installed = getInstalledTorAppPackage(context)
        // Falls back to a market link for the first listed package when no app is installed or the
        // installed one has no launch intent.
        val intent = installed?.let { context.packageManager.getLaunchIntentForPackage(it) }
            ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + TOR_APP_PACKAGES[0]))
        // NEW_TASK lets a context that is not an activity start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // On a device without any app for the intent, this only logs.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "Failed to open InviZible app", e)
        }
    }
}
