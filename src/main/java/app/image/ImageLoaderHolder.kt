/*
 * Builds and caches OkHttp-backed Coil loaders for cover art. getImageLoader serves ordinary URLs
 * and getProxiedImageLoader serves the hosts needsProxy picks out. Each getter derives a key from
 * the current proxy settings, returns its cached loader while the key matches, and otherwise
 * builds a new client and loader and stores both. Both getters are synchronized on this object, so
 * concurrent callers never build at the same time.
 */
package app.image

import android.content.Context
import app.i2p.I2PManager
import app.prefs.AppPrefs
import app.tor.TorManager
import coil.ImageLoader
import okhttp3.OkHttpClient
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

/**
 * The app's Coil image loaders for cover art: the default one (through the custom proxy when that
 * is forced) and the one for .onion and .i2p addresses (through Tor or the I2P proxy). Each is kept
 * with the key of the proxy settings it was built for and rebuilt when they change.
 */
object ImageLoaderHolder {
    @JvmField var imageLoader: ImageLoader? = null
    /**
     * Starts null, which never equals a computed key, so the first call always builds.
     */
    @JvmField var imageLoaderKey: String? = null
    @JvmField var privacyImageLoader: ImageLoader? = null
    @JvmField var privacyImageLoaderKey: String? = null

    /** The clients of the two loaders above; the Tor state listener (RadioDatabaseQueries(1)) clears them with the loaders. */
    @JvmField var cachedClient: OkHttpClient? = null
    @JvmField var cachedPrivacyClient: OkHttpClient? = null

    @JvmStatic
    fun isCoverArtDisabled(context: Context): Boolean =
        context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getBoolean("disable_cover_art", false)

    @JvmStatic
    fun isRemoteUrl(url: String?): Boolean =
        url != null && (url.startsWith("http://", true) || url.startsWith("https://", true))

    @JvmStatic
    fun needsProxy(url: String?): Boolean {
        val host = url?.let { runCatching { URI(it).host }.getOrNull() } ?: return false
        return host.endsWith(".onion", true) || host.endsWith(".i2p", true)
    }

    @JvmStatic
    @Synchronized
    fun getImageLoader(context: Context): ImageLoader {
        val forced = AppPrefs.isForceCustomProxyEnabled(context)
        val key = if (forced) "custom:${AppPrefs.getCustomProxyProtocol(context)}:${AppPrefs.getCustomProxyHost(context)}:${AppPrefs.getCustomProxyPort(context)}" else "direct"
        imageLoader?.takeIf { imageLoaderKey == key }?.let { return it }
        val client = OkHttpClient.Builder().apply {
            if (forced) {
                // Any protocol starting with SOCKS, in any letter case, becomes a SOCKS proxy;
                // everything else uses HTTP.
                val type = if (AppPrefs.getCustomProxyProtocol(context).startsWith("SOCKS", true)) Proxy.Type.SOCKS else Proxy.Type.HTTP
                val host = AppPrefs.getCustomProxyHost(context)
                // createUnresolved leaves name resolution to the proxy. With an empty host no
                // proxy is set, but the interceptor is still added.
                if (host.isNotEmpty()) proxy(Proxy(type, InetSocketAddress.createUnresolved(host, AppPrefs.getCustomProxyPort(context))))
                addInterceptor(ProxyGuardInterceptor(context.applicationContext, 0))
            }
        }.build()
        cachedClient = client
        // The application context keeps the cached loader from holding onto the caller's activity.
        return ImageLoader.Builder(context.applicationContext).okHttpClient(client).build().also {
            imageLoader = it
            imageLoaderKey = key
        }
    }

    @JvmStatic
    @Synchronized
    fun getProxiedImageLoader(context: Context): ImageLoader {
        // A change to either the Tor SOCKS endpoint or the I2P proxy endpoint produces a new key,
        // and the next call rebuilds.
        val key = "${TorManager.socksHost}:${TorManager.socksPort}|${I2PManager.proxyHost}:${I2PManager.proxyPort}"
        privacyImageLoader?.takeIf { privacyImageLoaderKey == key }?.let { return it }
        // coerceAtLeast(0) keeps a negative port, such as -1, from making createUnresolved throw;
        // it becomes 0.
        val tor = Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved(TorManager.socksHost, TorManager.socksPort.coerceAtLeast(0)))
        val i2p = Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(I2PManager.proxyHost, I2PManager.proxyPort))
        val client = OkHttpClient.Builder().proxySelector(object : ProxySelector() {
            // Only .i2p hosts use the I2P HTTP proxy; every other host, .onion included, goes
            // through Tor, and DIRECT is never returned.
            override fun select(uri: URI?): List<Proxy> = listOf(if (uri?.host?.endsWith(".i2p", true) == true) i2p else tor)
            // Failures are not reported back to the selector, so no other proxy is tried.
            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) = Unit
        }).build()
        cachedPrivacyClient = client
        return ImageLoader.Builder(context.applicationContext).okHttpClient(client).build().also {
            privacyImageLoader = it
            privacyImageLoaderKey = key
        }
    }
}
