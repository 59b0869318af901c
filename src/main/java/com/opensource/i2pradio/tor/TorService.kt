/*
 * Runs embedded Tor as a foreground service. onCreate posts the ongoing notification and
 * subscribes it to TorManager's state, onStartCommand opens the local SOCKS proxy and then asks
 * TorManager to start, and onDestroy undoes both. The proxy's host and port are written into
 * TorManager before TorManager.start runs, so code that reads socksHost and socksPort reaches this
 * proxy. Other code starts and stops the service through the companion's start and stop.
 */
package com.opensource.i2pradio.tor

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.data.radio.ProxyType
import app.tor.TorManager
import app.tor.TorState
import com.opensource.i2pradio.R
import stubs.Socks5Proxy
import java.net.BindException

/**
 * Foreground service that keeps Tor up while embedded Tor is on. The tor process is replaced by
 * the stand-in [Socks5Proxy]; its port goes to [TorManager] once it listens.
 */
class TorService : Service() {
    /**
     * Kept across start commands so that a repeated start reuses one proxy; it is cleared only in
     * onDestroy, after being stopped.
     */
    private var proxy: Socks5Proxy? = null
    /**
     * Stored once as a field so that removeStateListener in onDestroy gets the same instance that
     * onCreate added; notifying under NOTIFICATION_ID replaces the foreground notification instead
     * of adding a second one.
     */
    private val notificationUpdater: (TorState) -> Unit = { state ->
        getSystemService(NotificationManager::class.java).notify(NOTIFICATION_ID, buildNotification(state))
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Initialised first, because the first notification below already reads TorManager.state.
        TorManager.init(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.tor_notification_channel), NotificationManager.IMPORTANCE_LOW)
            )
        }
        // A service started with startForegroundService must call startForeground soon after; on
        // Android 8 and later the channel created above has to exist before this call.
        startForeground(NOTIFICATION_ID, buildNotification(TorManager.state))
        TorManager.addStateListener(notificationUpdater, false)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start while Tor is already starting or connected does nothing, so repeated start
        // commands neither open a second proxy nor restart Tor.
        if (TorManager.state != TorState.CONNECTED && TorManager.state != TorState.STARTING) {
            val socks = proxy ?: Socks5Proxy().also { proxy = it }
            // Tor's usual port, where Tor stations point; another port when that one is taken.
            if (socks.port < 0) TorManager.socksPort = try {
                // Reached only while the proxy reports a negative port, so a proxy kept from an
                // earlier command is not started again.
                socks.start(ProxyType.TOR.defaultPort)
            } catch (e: BindException) {
                // Whichever port this start returns becomes TorManager.socksPort, so clients
                // follow the fallback port too.
                socks.start()
            }
            TorManager.socksHost = ProxyType.TOR.defaultHost
            // The callback only logs a failure; the notification tracks the state through
            // notificationUpdater.
            TorManager.start { started ->
                if (!started) Log.e("TorService", "Failed to start Tor: " + TorManager.lastError)
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again with a null intent.
        return START_STICKY
    }

    override fun onDestroy() {
        // The listener goes first so that no notification update runs during teardown; Tor then
        // stops before the proxy it uses.
        TorManager.removeStateListener(notificationUpdater)
        TorManager.stop()
        proxy?.stop()
        proxy = null
        super.onDestroy()
    }

    /**
     * Each state maps to one status line, and every state not listed reads as off.
     */
    fun buildNotification(state: TorState): Notification {
        val text = when (state) {
            TorState.STARTING -> R.string.tor_status_starting
            TorState.CONNECTED -> R.string.tor_status_connected
            TorState.ERROR -> R.string.tor_status_bound
            else -> R.string.tor_status_off
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.tor_connected)
            .setContentTitle(getString(R.string.tor_notification_channel))
            .setContentText(getString(text))
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    companion object {
        const val NOTIFICATION_ID = 2
        const val CHANNEL_ID = "tor_service_channel"

        @JvmStatic
        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, TorService::class.java))
        }

        @JvmStatic
        fun stop(context: Context) {
            context.stopService(Intent(context, TorService::class.java))
        }
    }
}
