// Stand-in for the privacy-station registry (an outside server, normally an onion service): a
// loopback HTTP server over a small set of Tor and I2P stations that does the network, online,
// genre and text filtering, the limit, the download-all and the genre list that the app
// asks for. Point the app at it with the setting "radio_registry_url" = [url].
package stubs

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject

class RadioRegistryServer(private val stations: List<Station> = DEFAULT) : JsonServer("/") {
    data class Station(
        val id: String, val name: String, val network: String, val genre: String,
        val country: String, val online: Boolean, val description: String = "",
    )

    val url: String get() = base

    fun start(): RadioRegistryServer = apply { startServer() }

    override fun body(ex: HttpExchange): String? {
        val q = query(ex.requestURI.rawQuery)
        return when (ex.requestURI.path) {
            "/genres" -> JSONArray(stations.map { it.genre }.distinct().sorted()).toString()
            "/download/all" -> JSONObject().put("tor", json(stations.filter { it.network == "tor" }))
                .put("i2p", json(stations.filter { it.network == "i2p" })).toString()
            "/stations" -> {
                val text = q["q"]
                val list = stations.filter { s ->
                    (q["network"] == null || s.network == q["network"]) &&
                        (q["online_only"] != "true" || s.online) &&
                        (q["genre"] == null || s.genre.equals(q["genre"], true)) &&
                        (text == null || listOf(s.name, s.genre, s.description).any { it.contains(text, true) })
                }.sortedBy { it.name.lowercase() }.take(q["limit"]?.toInt() ?: 100)
                JSONObject().put("stations", json(list)).toString()
            }
            else -> null
        }
    }

    private fun json(list: List<Station>) = JSONArray(list.map { s ->
        val host = if (s.network == "tor") "${s.id}.onion" else "${s.id}.i2p"
        // Each host name is the id plus .onion or .i2p, so no stream URL here leads to a station
        // that plays.
        JSONObject().put("id", s.id).put("name", s.name).put("stream_url", "http://$host/stream")
            .put("genre", s.genre).put("country", s.country).put("network", s.network)
            .put("is_online", s.online).put("description", s.description)
    })

    companion object {
        val DEFAULT = listOf(
            Station("tor1", "Onion Jazz", "tor", "Jazz", "DE", true, "smooth jazz over tor"),
            Station("tor2", "Hidden Beats", "tor", "Electronic", "US", true),
            Station("tor3", "Deep Talk", "tor", "Talk", "US", false),
            Station("i2p1", "Garlic FM", "i2p", "Rock", "NL", true),
            Station("i2p2", "Eepsite Ambient", "i2p", "Ambient", "FR", true, "calm jazz and ambient"),
        )
    }
}
