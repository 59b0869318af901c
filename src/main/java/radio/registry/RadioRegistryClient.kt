/*
 * Builds the registry requests and their body parsers. get runs each request through
 * onionFallbackRequest on the IO dispatcher, and fetchStations and search only assemble the path
 * and the parser. selectClient decides per call: a connected Tor gives a client routed through
 * TorManager's SOCKS host and port; otherwise the client is direct, or there is none when the
 * settings force Tor. requestOnce sends one GET with a given client and base URL.
 */
package radio.registry

import android.content.Context
import android.util.Log
import app.tor.TorManager
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * HTTP client of the privacy-station registry. With Tor running it asks the onion service first
 * (clearnet over Tor as the fallback, [onionFallbackRequest]); without Tor it asks the clearnet
 * address directly, unless the app forces Tor. The clearnet address is the setting
 * "radio_registry_url".
 */
class RadioRegistryClient(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
    /**
     * ignoreUnknownKeys lets responses carry fields ApiStation doesn't declare without failing the
     * decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Read on every use, so a changed setting applies to the next request; the trailing slash is
     * dropped because every path starts with "/".
     */
    private val clearnetUrl: String
        get() = (prefs.getString("radio_registry_url", null) ?: "https://radio-registry.example").trimEnd('/')

    fun isTorAvailable(): Boolean = TorManager.isConnected()

    fun isDisabled(): Boolean = prefs.getBoolean("disable_radio_registry_api", false)

    /**
     * Returns the client together with the base URL to pair with it; the same 30 s timeouts apply
     * over Tor and directly.
     */
    fun selectClient(useClearnet: Boolean): Pair<OkHttpClient?, String> {
        val builder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
        if (isTorAvailable()) {
            builder.proxy(Proxy(Proxy.Type.SOCKS, InetSocketAddress(TorManager.socksHost, TorManager.socksPort)))
            // Over Tor, useClearnet picks the clearnet address instead of the onion one, still
            // through the SOCKS proxy.
            return builder.build() to if (useClearnet) clearnetUrl else "http://radio-registry-onion.example"
        }
        // Forcing Tor counts only when embedded Tor is enabled, and either of the two force
        // options is enough.
        val forceTor = prefs.getBoolean("embedded_tor_enabled", false) &&
            (prefs.getBoolean("force_tor_all", false) || prefs.getBoolean("force_tor_except_i2p", false))
        // Tor forced but not connected gives a null client with the clearnet URL, so no direct
        // client is offered.
        return (if (forceTor) null else builder.build()) to clearnetUrl
    }

    /** One GET; null when the request fails, so that the caller may try the next transport. */
    fun <T> requestOnce(client: OkHttpClient, baseUrl: String, path: String, block: (String) -> T): ApiResponse<T>? {
        // The path is appended verbatim, so it must start with "/" and already be encoded.
        val request = Request.Builder().url(baseUrl + path).header("Accept", "application/json").get().build()
        // use closes the response on every return, including the failure path.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                Log.w("RadioRegistryClient", "API request failed with code: ${response.code}")
                return null
            }
            // A missing body reaches block as an empty string.
            return ApiSuccess(block(response.body?.string().orEmpty()))
        }
    }

    suspend fun <T> get(endpoint: String, block: (String) -> T): ApiResponse<T> =
        withContext(Dispatchers.IO) { onionFallbackRequest(this@RadioRegistryClient, endpoint, block) }

    suspend fun fetchStations(
        onlineOnly: Boolean = false,
        limit: Int = 100,
        network: String? = null,
        query: String? = null,
    ): ApiResponse<StationList> {
        // With the defaults the path is "/stations?limit=100"; onlineOnly and query append further
        // parameters.
        val path = StringBuilder("/stations?limit=$limit")
        if (onlineOnly) path.append("&online_only=true")
        // The query is URL-encoded, so "jazz fm" is sent as "jazz+fm".
        if (query != null) path.append("&q=").append(URLEncoder.encode(query, "UTF-8"))
        // The network filter ("tor", "i2p") is applied while parsing.
        return get(path.toString()) { body ->
            StationList(json.decodeFromString<StationList>(body).stations.filter {
                // A null or unknown network keeps every station, and the lowercasing makes "TOR"
                // filter like "tor".
                when (network?.lowercase()) {
                    "tor" -> it.supportsTor()
                    "i2p" -> it.supportsI2p()
                    else -> true
                }
            })
        }
    }

    /** Search over the registry, within one network ("tor", "i2p") when given, and one genre. */
    suspend fun search(query: String, network: String?, genre: String?, limit: Int): ApiResponse<List<ApiStation>> {
        val path = StringBuilder("/stations?limit=$limit&q=").append(URLEncoder.encode(query, "UTF-8"))
        // Unlike query and genre, network is appended unencoded and leaves the filtering to the
        // server instead of the parser.
        if (network != null) path.append("&network=").append(network)
        if (genre != null) path.append("&genre=").append(URLEncoder.encode(genre, "UTF-8"))
        return get(path.toString()) { json.decodeFromString<StationList>(it).stations }
    }
}
