/*
 * Holds the picker's actions and the saved-proxy list it shows, reading and writing the app
 * settings through AppPrefs. Picking a saved proxy only stores its host and port; connect is the
 * separate step that turns it on. connect and addProxy broadcast PROXY_MODE_CHANGED so that
 * listeners can react.
 */
package proxy

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.i2p.I2PManager
import app.prefs.AppPrefs
import kotlin.concurrent.thread

/** The proxy picker's actions. The saved custom proxy is the one of the settings page, named "host:port". */
class ProxyViewModel(application: Application) : AndroidViewModel(application) {
    private val context: Application get() = getApplication()
    /**
     * Filled once at construction, and within this class only addProxy refreshes it.
     */
    val customProxies = MutableLiveData(savedProxies())

    private fun savedProxies(): List<ProxyOption> {
        val host = AppPrefs.getCustomProxyHost(context)
        // At most one saved proxy exists, and an empty host means none; host "h" with port 9050
        // becomes the option "h:9050".
        return if (host.isEmpty()) emptyList() else listOf(ProxyOption(host + ":" + AppPrefs.getCustomProxyPort(context)))
    }

    /** Embedded Tor on, as the quick-control sheet's start button does. */
    fun connectTor() {
        AppPrefs.setEmbeddedTorEnabled(context, true)
        AppPrefs.startTorService(context)
    }

    fun connectI2p() {
        // The status check runs on its own thread, so the call returns at once.
        thread(name = "ProxyPicker-i2p") { I2PManager.checkStatus() }
    }

    /** Makes a saved proxy the custom proxy that [connect] turns on. */
    fun selectProxy(option: ProxyOption) = save(option.name)

    /** Turns the custom proxy on; as on the settings page, that turns embedded Tor off. */
    fun connect() {
        AppPrefs.setCustomProxyEnabled(context, true)
        AppPrefs.setEmbeddedTorEnabled(context, false)
        AppPrefs.stopTorService(context)
        // Sent after the settings are written, so a receiver that reads them sees the new mode.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.opensource.i2pradio.PROXY_MODE_CHANGED"))
    }

    /** Saves "host:port" (port 8080 when none is given) as the custom proxy, without turning it on. */
    fun addProxy(name: String) {
        save(name)
        customProxies.value = savedProxies()
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.opensource.i2pradio.PROXY_MODE_CHANGED"))
    }

    private fun save(name: String) {
        // Text without a colon is kept whole as the host; "h:9050" gives host "h" and port 9050,
        // while "h:x" and "h" both fall back to port 8080.
        AppPrefs.setCustomProxyHost(context, name.substringBeforeLast(':').trim())
        AppPrefs.setCustomProxyPort(context, name.substringAfterLast(':', "").trim().toIntOrNull() ?: 8080)
    }
}
