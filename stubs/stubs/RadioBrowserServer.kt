// Stand-in for the public Radio Browser API (an outside server): a loopback HTTP server over a
// small station data set that does the listing, filtering, sorting, paging and search of the
// paths the app asks for. Point the app at it with the setting "radio_browser_url" = [url].
package stubs

import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

class RadioBrowserServer(private val stations: List<Station> = DEFAULT) : JsonServer("/json") {
    data class Station(
        val uuid: String, val name: String, val country: String, val countrycode: String,
        val language: String, val tags: String, val votes: Int, val clickcount: Int,
        val lastchangetime: String, val lastcheckok: Int = 1,
    )

    val url: String get() = "$base/json"

    fun start(): RadioBrowserServer = apply { startServer() }

    override fun body(ex: HttpExchange): String? {
        // A path takes '+' as itself; only %-escapes are decoded there.
        val segments = ex.requestURI.rawPath.removePrefix("/json/").split('/').map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }
        val q = query(ex.requestURI.rawQuery)
        // Unknown paths give 404 here; the real Radio Browser serves many more endpoints, and its
        // tag, language and country lists take filter and order parameters that this stub ignores.
        return when (segments[0]) {
            "tags" -> counts { it.tags.split(',').map(String::trim).filter(String::isNotEmpty) }
            "languages" -> counts { it.language.split(',').map(String::trim).filter(String::isNotEmpty) }
            "countries" -> JSONArray(stations.groupBy { it.countrycode }.toSortedMap().map { (code, list) ->
                JSONObject().put("name", list[0].country).put("iso_3166_1", code).put("stationcount", list.size)
            }).toString()
            "stations" -> stationList(segments.drop(1), q)
            else -> null
        }
    }

    private fun stationList(path: List<String>, q: Map<String, String>): String? {
        fun has(field: String, value: String?) = value == null || field.contains(value, ignoreCase = true)
        var order = q["order"] ?: "name"
        var reverse = q["reverse"] == "true"
        var limit = q["limit"]?.toInt() ?: 100000
        var list = stations
        when (path.getOrNull(0)) {
            "search" -> list = list.filter {
                has(it.name, q["name"]) && has(it.tags, q["tag"]) && has(it.country, q["country"]) &&
                    has(it.language, q["language"]) && (q["countrycode"] == null || it.countrycode.equals(q["countrycode"], true))
            }
            "topvote", "topclick", "lastchange" -> {
                order = mapOf("topvote" to "votes", "topclick" to "clickcount", "lastchange" to "lastchangetime")[path[0]]!!
                reverse = true
                // The count segment is required here, and without it path[1] throws, whereas the
                // real API also answers these paths without a count.
                limit = path[1].toInt()
            }
            "bycountrycodeexact" -> list = list.filter { it.countrycode.equals(path[1], true) }
            "bylanguage" -> list = list.filter { has(it.language, path[1]) }
            "bytag" -> list = list.filter { has(it.tags, path[1]) }
            else -> return null
        }
        if (q["hidebroken"] == "true") list = list.filter { it.lastcheckok == 1 }
        list = when (order) {
            "votes" -> list.sortedBy { it.votes }
            "clickcount" -> list.sortedBy { it.clickcount }
            "lastchangetime" -> list.sortedBy { it.lastchangetime }
            "random" -> list.shuffled()
            else -> list.sortedBy { it.name.lowercase() }
        }
        if (reverse) list = list.reversed()
        list = list.drop(q["offset"]?.toInt() ?: 0).take(limit)
        // Every station gets codec MP3, 128 kbit/s and a stream URL on loopback port 80 rather
        // than a real stream, and only these fields are sent.
        return JSONArray(list.map { s ->
            JSONObject().put("stationuuid", s.uuid).put("name", s.name).put("country", s.country)
                .put("countrycode", s.countrycode).put("language", s.language).put("tags", s.tags)
                .put("votes", s.votes).put("clickcount", s.clickcount).put("lastchangetime", s.lastchangetime)
                .put("lastcheckok", s.lastcheckok).put("url", "http://127.0.0.1/stream/${s.uuid}")
                .put("url_resolved", "http://127.0.0.1/stream/${s.uuid}.mp3").put("codec", "MP3").put("bitrate", 128)
        }).toString()
    }

    private fun counts(keys: (Station) -> List<String>): String =
        JSONArray(stations.flatMap(keys).groupingBy { it }.eachCount().toSortedMap().map { (name, n) ->
            JSONObject().put("name", name).put("stationcount", n)
        }).toString()

    companion object {
        val DEFAULT = listOf(
            Station("u1", "Jazz Lounge FM", "United States", "US", "english", "jazz,lounge", 120, 40, "2026-12-01 10:00:00"),
            Station("u2", "Berlin Rock Radio", "Germany", "DE", "german", "rock,classic rock", 300, 90, "2026-12-03 09:00:00"),
            Station("u3", "Radio Clasica", "Spain", "ES", "spanish", "classical", 50, 200, "2026-12-05 08:00:00"),
            Station("u4", "Jazz Paris", "France", "FR", "french", "jazz", 80, 10, "2026-11-20 12:00:00"),
            Station("u5", "Hamburg Jazz Club", "Germany", "DE", "german", "jazz,blues", 150, 60, "2026-12-04 18:00:00"),
            Station("u6", "NYC News Talk", "United States", "US", "english", "news,talk", 10, 500, "2026-12-02 07:00:00"),
            Station("u7", "Broken Stream", "United States", "US", "english", "jazz", 999, 999, "2026-12-06 06:00:00", lastcheckok = 0),
        )
    }
}
