/*
 * Talks to the Radio Browser JSON API over OkHttp. proxyClient builds a client with a 15 s connect
 * and a 30 s read timeout, routed through Tor's SOCKS endpoint while TorManager reports the port
 * ready. fetchStations hands a path to StationSearchJob on the IO dispatcher. parseStations turns
 * a station array into RemoteStation objects. fetchList does one blocking GET for the tag, country
 * and language pickers and maps each element. Failures come back as StationError values, not
 * exceptions: a refused client, a non-2xx status or any thrown exception.
 */
package app.radio.station

import android.content.Context
import app.tor.TorManager
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray

/**
 * HTTP client of the Radio Browser API. Requests go through Tor when the app forces Tor, and are
 * refused (null client) while forced Tor is not running. The base address is the setting
 * "radio_browser_url".
 */
class RadioApiClient(context: Context) {
    /**
     * The same "DeutsiaRadioPrefs" file is read by the UI classes. Using the application context
     * keeps the client from holding on to an activity.
     */
    private val prefs = context.applicationContext.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)

    /**
     * The setting is read on every access, so a changed setting applies to the next request
     * without a new client.
     */
    val baseUrl: String
        get() = prefs.getString("radio_browser_url", null) ?: "https://all.api.radio-browser.info/json"

    /**
     * Defaults to false, so with nothing stored the API stays enabled.
     */
    fun isDisabled(): Boolean = prefs.getBoolean("disable_radiobrowser_api", false)

    fun proxyClient(): OkHttpClient? {
        val builder = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
        // Forcing needs embedded_tor_enabled together with either force flag. With force_tor_all
        // set but embedded Tor off, requests still go out directly.
        val forceTor = prefs.getBoolean("embedded_tor_enabled", false) &&
            (prefs.getBoolean("force_tor_all", false) || prefs.getBoolean("force_tor_except_i2p", false))
        // A ready SOCKS port is used whether or not Tor is forced. Only when the port is not ready
        // does forcing decide between refusing (null) and a direct client.
        if (TorManager.isConnected()) {
            builder.proxy(Proxy(Proxy.Type.SOCKS, InetSocketAddress(TorManager.socksHost, TorManager.socksPort)))
        } else if (forceTor) {
            return null
        }
        return builder.build()
    }

    suspend fun backoff() = delay(500)

    /**
     * The work moves to Dispatchers.IO, and StationSearchJob gets this client and the path. Its
     * result is returned unchanged.
     */
    suspend fun fetchStations(path: String): StationResult<List<RemoteStation>> =
        withContext(Dispatchers.IO) { StationSearchJob(2, this@RadioApiClient, path).search() }

    /**
     * A body that is not a JSON array throws JSONException from here. Missing keys become empty
     * strings, 0 or false through the opt getters.
     */
    fun parseStations(body: String): List<RemoteStation> {
        val array = JSONArray(body)
        // Builds one RemoteStation per element, in array order. getJSONObject throws if an element
        // is not an object.
        return List(array.length()) { i ->
            val json = array.getJSONObject(i)
            // The constructor is positional, so the order must match RemoteStation's parameters.
            // hls and lastcheckok arrive as 1 or 0 and become booleans. geo_lat and geo_long stay
            // null when absent or JSON null, instead of becoming NaN through optDouble.
            RemoteStation(
                json.optString("stationuuid"),
                json.optString("name"),
                json.optString("country"),
                json.optString("countrycode"),
                json.optString("state"),
                json.optString("language"),
                json.optString("favicon"),
                json.optString("homepage"),
                json.optString("url"),
                json.optString("url_resolved"),
                json.optString("tags"),
                json.optString("codec"),
                json.optInt("bitrate"),
                json.optString("lastchangetime"),
                json.optString("lastchecktime"),
                json.optInt("votes"),
                json.optInt("hls") == 1,
                json.optInt("lastcheckok") == 1,
                json.optInt("clickcount"),
                json.optInt("clicktrend"),
                json.optBoolean("has_extended_info"),
                if (json.isNull("geo_lat")) null else json.optDouble("geo_lat"),
                if (json.isNull("geo_long")) null else json.optDouble("geo_long"),
            )
        }
    }

    /** Tags with their station counts (the genre picker). */
    suspend fun fetchTags(): StationResult<List<TagInfo>> = fetchList("/tags") {
        TagInfo(it.optString("name"), it.optInt("stationcount"))
    }

    /** Countries with their station counts (the country picker). */
    suspend fun fetchCountries(): StationResult<List<CountryInfo>> = fetchList("/countries") {
        CountryInfo(it.optString("name"), it.optString("iso_3166_1"), it.optInt("stationcount"))
    }

    /** Languages with their station counts (the language picker). */
    suspend fun fetchLanguages(): StationResult<List<LanguageInfo>> = fetchList("/languages") {
        LanguageInfo(it.optString("name"), it.optInt("stationcount"))
    }

    /**
     * The shared GET behind the picker lists. The result is map applied to each object of the
     * top-level array, in order.
     */
    private suspend fun <T> fetchList(path: String, map: (org.json.JSONObject) -> T): StationResult<List<T>> {
        return try {
            // A null client means forced Tor is not ready. The request is never sent and no cause
            // is attached.
            val client = proxyClient() ?: return StationError("Request blocked: Tor/proxy not connected. Enable Tor or disable Force Tor mode.", null)
            // normalize drops trailing slashes, so a base ending in "/json/" plus "/tags" still
            // yields ".../json/tags" with a single slash.
            val request = Request.Builder().url(ApiBaseUrl.normalize(baseUrl) + path)
                .header("Accept", "application/json").get().build()
            // use closes the response on every exit, including the early return for a failed
            // status.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return StationError("HTTP ${response.code}", null)
                // A missing body is read as an empty string. JSONArray rejects that, so the catch
                // turns it into an error result.
                val array = JSONArray(response.body?.string().orEmpty())
                StationsSuccess(List(array.length()) { map(array.getJSONObject(it)) })
            }
        } catch (e: Exception) {
            // Network, JSON and mapping failures are caught alike. An exception without a message
            // is reported as "Unknown error", and the exception is kept as the cause.
            StationError(e.message ?: "Unknown error", e)
        }
    }
}
