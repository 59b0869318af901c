package app.image

import android.content.Context
import app.tor.TorManager
import coil.Coil
import coil.ImageLoader
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.OkHttpClient

/**
 * The image loaders of the station lists: Coil's default one, and one through the Tor SOCKS proxy
 * for images on .onion and .i2p hosts.
 */
object ImageLoaderHolder {

    private var alternate: ImageLoader? = null
    private var alternatePort = -1

    /** With the "disable_cover_art" setting on, remote images are replaced by the app icon. */
    fun isPlaceholderEnabled(context: Context): Boolean =
        context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getBoolean("disable_cover_art", false)

    fun isPlaceholderTarget(model: String?): Boolean =
        model != null && (model.startsWith("http://") || model.startsWith("https://"))

    fun usesAlternateLoader(model: String?): Boolean {
        val host = model?.let { android.net.Uri.parse(it).host } ?: return false
        return host.endsWith(".onion") || host.endsWith(".i2p")
    }

    fun defaultLoader(context: Context): ImageLoader = Coil.imageLoader(context)

    @Synchronized
    fun alternateLoader(context: Context): ImageLoader {
        val loader = alternate
        if (loader != null && alternatePort == TorManager.socksPort) return loader
        val client = OkHttpClient.Builder()
            .proxy(Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved(TorManager.socksHost, TorManager.socksPort.coerceAtLeast(0))))
            .build()
        return ImageLoader.Builder(context.applicationContext).okHttpClient(client).build().also {
            alternate = it
            alternatePort = TorManager.socksPort
        }
    }
}
