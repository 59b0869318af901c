package app.common

import android.app.Application
import app.data.radio.ProxyType
import com.opensource.i2pradio.data.RadioStation
import org.json.JSONArray

/** The station lists bundled in the app's assets (used when the registry can't be reached). */
object StationAssets {
    /** Reads a JSON array of {name, streamUrl, genre, proxyType, country} into stations. */
    @JvmStatic
    fun loadStations(application: Application, fileName: String): List<RadioStation> {
        // The whole asset is read into memory; use closes the reader even on failure.
        val text = application.assets.open(fileName).bufferedReader().use { it.readText() }
        val array = JSONArray(text)
        return List(array.length()) { i ->
            val entry = array.getJSONObject(i)
            // A missing proxyType means NONE. An unknown name makes valueOf throw
            // IllegalArgumentException, which fails the whole load.
            val type = ProxyType.valueOf(entry.optString("proxyType", "NONE"))
            // A missing name or streamUrl throws JSONException; genre and country default to empty
            // text.
            RadioStation(
                name = entry.getString("name"),
                streamUrl = entry.getString("streamUrl"),
                proxyHost = type.defaultHost,
                proxyPort = type.defaultPort,
                useProxy = type != ProxyType.NONE,
                proxyType = type.name,
                genre = entry.optString("genre"),
                isPreset = true,
                country = entry.optString("country"),
            )
        }
    }
}
