/*
 * Typed accessors over one SharedPreferences file. Each getter supplies its own default, and each
 * setter writes one key with apply, so the value is visible to reads at once while the disk write
 * happens later. The same object also serializes the current station to JSON, formats byte counts,
 * reads one content-provider column, decodes registry station JSON, and forwards Tor service start
 * and stop.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.opensource.i2pradio.data.RadioStation
import java.util.Locale
import kotlinx.serialization.json.Json
import org.json.JSONObject
import radio.registry.ApiStation

/**
 * The app's plain preferences ("DeutsiaRadioPrefs"): custom proxy, forced routing, Android Auto,
 * the last station, and small helpers the settings screen shows them with.
 */
object AppPrefs {
    private const val PREFS_NAME = "DeutsiaRadioPrefs"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * apply reports no result; a failed disk write is not surfaced to the caller.
     */
    private fun putBoolean(context: Context, key: String, value: Boolean) =
        prefs(context).edit().putBoolean(key, value).apply()

    private fun putString(context: Context, key: String, value: String) =
        prefs(context).edit().putString(key, value).apply()

    private fun putInt(context: Context, key: String, value: Int) =
        prefs(context).edit().putInt(key, value).apply()

    // Android Auto
    @JvmStatic
    fun isAndroidAutoEnabled(context: Context): Boolean =
        prefs(context).getBoolean("android_auto_enabled", false)

    /** Android Auto is blocked while any forced-routing mode sends all traffic through a proxy. */
    @JvmStatic
    fun isAndroidAutoBlocked(context: Context): Boolean {
        // True if any of the four forced-routing keys is set, including the two that exempt Tor or
        // I2P traffic.
        val p = prefs(context)
        return p.getBoolean("force_tor_all", false) || p.getBoolean("force_tor_except_i2p", false) ||
            p.getBoolean("force_custom_proxy", false) || p.getBoolean("force_custom_proxy_except_tor_i2p", false)
    }

    // Embedded Tor and forced routing
    @JvmStatic
    fun setEmbeddedTorEnabled(context: Context, enabled: Boolean) = putBoolean(context, "embedded_tor_enabled", enabled)

    @JvmStatic
    fun setForceTorAll(context: Context, enabled: Boolean) = putBoolean(context, "force_tor_all", enabled)

    @JvmStatic
    fun setForceTorExceptI2p(context: Context, enabled: Boolean) = putBoolean(context, "force_tor_except_i2p", enabled)

    @JvmStatic
    fun isForceCustomProxyEnabled(context: Context): Boolean = prefs(context).getBoolean("force_custom_proxy", false)

    @JvmStatic
    fun setForceCustomProxy(context: Context, enabled: Boolean) = putBoolean(context, "force_custom_proxy", enabled)

    @JvmStatic
    fun setForceCustomProxyExceptTorI2p(context: Context, enabled: Boolean) =
        putBoolean(context, "force_custom_proxy_except_tor_i2p", enabled)

    // Custom proxy
    @JvmStatic
    fun isCustomProxyEnabled(context: Context): Boolean = prefs(context).getBoolean("custom_proxy_enabled", false)

    @JvmStatic
    fun setCustomProxyEnabled(context: Context, enabled: Boolean) = putBoolean(context, "custom_proxy_enabled", enabled)

    @JvmStatic
    fun getCustomProxyHost(context: Context): String = prefs(context).getString("custom_proxy_host", "") ?: ""

    @JvmStatic
    fun setCustomProxyHost(context: Context, host: String) = putString(context, "custom_proxy_host", host)

    @JvmStatic
    fun getCustomProxyPort(context: Context): Int = prefs(context).getInt("custom_proxy_port", 8080)

    @JvmStatic
    fun setCustomProxyPort(context: Context, port: Int) = putInt(context, "custom_proxy_port", port)

    @JvmStatic
    fun getCustomProxyProtocol(context: Context): String =
        prefs(context).getString("custom_proxy_protocol", "HTTP") ?: "HTTP"

    @JvmStatic
    fun setCustomProxyProtocol(context: Context, protocol: String) = putString(context, "custom_proxy_protocol", protocol)

    @JvmStatic
    fun setCustomProxyUsername(context: Context, username: String) = putString(context, "custom_proxy_username", username)

    @JvmStatic
    fun setCustomProxyPassword(context: Context, password: String) = putString(context, "custom_proxy_password", password)

    @JvmStatic
    fun setCustomProxyAuthType(context: Context, authType: String) = putString(context, "custom_proxy_auth_type", authType)

    @JvmStatic
    fun setCustomProxyTimeout(context: Context, seconds: Int) = putInt(context, "custom_proxy_timeout", seconds)

    /** Remembers the current station as JSON under current_station_json; null clears it. */
    @JvmStatic
    fun saveStation(context: Context, station: RadioStation?) {
        // A null station removes the key, so nothing is stored in its place.
        if (station == null) {
            prefs(context).edit().remove("current_station_json").apply()
            return
        }
        // A null coverArtUri or radioBrowserUuid is stored as an empty string; all other fields
        // are put as given, proxy credentials included.
        val json = JSONObject()
            .put("id", station.id).put("name", station.name).put("streamUrl", station.streamUrl)
            .put("proxyHost", station.proxyHost).put("proxyPort", station.proxyPort)
            .put("useProxy", station.useProxy).put("proxyType", station.proxyType).put("genre", station.genre)
            .put("coverArtUri", station.coverArtUri ?: "").put("isPreset", station.isPreset)
            .put("addedTimestamp", station.addedTimestamp).put("isLiked", station.isLiked)
            .put("lastPlayedAt", station.lastPlayedAt).put("displayOrder", station.displayOrder)
            .put("source", station.source).put("radioBrowserUuid", station.radioBrowserUuid ?: "")
            .put("lastVerified", station.lastVerified).put("cachedAt", station.cachedAt)
            .put("bitrate", station.bitrate).put("codec", station.codec).put("hlsHint", station.hlsHint)
            .put("codecHint", station.codecHint).put("country", station.country)
            .put("countryCode", station.countryCode).put("homepage", station.homepage)
            .put("customProxyProtocol", station.customProxyProtocol).put("proxyUsername", station.proxyUsername)
            .put("proxyPassword", station.proxyPassword).put("proxyAuthType", station.proxyAuthType)
            .put("proxyDnsResolution", station.proxyDnsResolution)
            .put("proxyConnectionTimeout", station.proxyConnectionTimeout)
            .put("proxyBypassLocalAddresses", station.proxyBypassLocalAddresses)
        // Each save replaces the whole previous station under the single key.
        putString(context, "current_station_json", json.toString())
    }

    /** A byte count for display: B, KB, MB or GB with one decimal. */
    @JvmStatic
    fun formatBytes(bytes: Long): String = when {
        // Thresholds are powers of 1024: 1536 gives "1.5 KB", 1048576 gives "1.0 MB". Locale.US
        // keeps '.' as the decimal mark, and negative counts fall into this first branch.
        bytes < 1024L -> "$bytes B"
        bytes < 1024L * 1024 -> String.format(Locale.US, "%.1f KB", bytes / 1024.0)
        bytes < 1024L * 1024 * 1024 -> String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024))
        else -> String.format(Locale.US, "%.1f GB", bytes / (1024.0 * 1024 * 1024))
    }

    /** One column of the first row that the content resolver gives for uri, or null. */
    @JvmStatic
    fun queryColumn(context: Context, uri: Uri, column: String): String? =
        context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }

    /**
     * ignoreUnknownKeys lets registry responses carry extra fields; a missing required field still
     * makes decoding throw.
     */
    private val registryJson = Json { ignoreUnknownKeys = true }

    /** One station entry of a registry response. */
    @JvmStatic
    fun stationFromJson(json: JSONObject): ApiStation = registryJson.decodeFromString(ApiStation.serializer(), json.toString())

    // Settings page: custom proxy fields read back into the editor, and Tor service start/stop
    @JvmStatic
    fun getCustomProxyUsername(context: Context): String = prefs(context).getString("custom_proxy_username", "") ?: ""

    @JvmStatic
    fun getCustomProxyPassword(context: Context): String = prefs(context).getString("custom_proxy_password", "") ?: ""

    @JvmStatic
    fun getCustomProxyAuthType(context: Context): String = prefs(context).getString("custom_proxy_auth_type", "None") ?: "None"

    @JvmStatic
    fun getCustomProxyTimeout(context: Context): Int = prefs(context).getInt("custom_proxy_timeout", 30)

    @JvmStatic
    fun startTorService(context: Context) = com.opensource.i2pradio.tor.TorService.start(context)

    @JvmStatic
    fun stopTorService(context: Context) = com.opensource.i2pradio.tor.TorService.stop(context)
}
