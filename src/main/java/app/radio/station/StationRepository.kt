/*
 * Connects a remote radio station API with the local station database. The constructor takes the
 * DAO from the shared `RadioDatabase` instance and builds a `RadioApiClient`. Each remote query
 * builds a path string with paging and `hidebroken=true`, then passes it to `api.fetchStations`,
 * which returns a `StationResult`. Saving maps a `RemoteStation` into a `RadioStation` row before
 * inserting it. Local lookups and inserts switch to the IO dispatcher.
 */
package app.radio.station

import android.content.Context
import app.data.radio.RadioDao
import app.radio.mapping.toRemoteStation
import com.opensource.i2pradio.data.RadioDatabase
import com.opensource.i2pradio.data.RadioStation
import java.net.URLEncoder
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Repository wiring to [RadioDao] and [RadioApiClient]..
 */
class StationRepository(context: Context) {

    /**
     * Both handles are set once in `init` and are public, so callers can use the DAO and API
     * client directly.
     */
    val dao: RadioDao
    val api: RadioApiClient

    init {
        val radioDatabase = RadioDatabase.getInstance(context)
        dao = radioDatabase.getRadioDao()
        api = RadioApiClient(context)
    }

    /**
     * All timestamps share one clock reading. lastVerified is that time only when the last check
     * was ok, else 0.
     */
    fun toRadioStation(station: RemoteStation): RadioStation {
        val currentTime = System.currentTimeMillis()
        val urlResolved = station.urlResolved()
        val displayName = station.displayName()
        val homepage = station.homepage
        return RadioStation(
            radioBrowserUuid = station.uuid,
            streamUrl = urlResolved,
            coverArtUri = station.favicon(),
            countryCode = station.countryCode,
            bitrate = station.bitrate,
            codec = station.codec,
            name = displayName,
            homepage = homepage,
            addedTimestamp = currentTime,
            source = "RADIOBROWSER",
            hlsHint = station.hls,
            lastVerified = station.lastCheckOk.takeIf { it }?.let { currentTime } ?: 0,
            cachedAt = currentTime,
            genre = station.tags,
            country = station.country,
        )
    }

    /**
     * Runs on the IO dispatcher. liked defaults to false, whereas markStationLiked inserts new
     * stations as liked.
     */
    suspend fun saveStation(station: RemoteStation, liked: Boolean = false) = withContext(
        context = Dispatchers.IO
    ) {
        // `toRadioStation` never passes `isLiked`, so this `copy` is where the flag gets its value
        // here; `saveStation(s, liked = true)` stores the row as liked.
        dao.insertStation(toRadioStation(station).copy(isLiked = liked))
    }

    /**
     * Here `limit` is a path segment and `offset` is a query parameter; no `order` is sent, so
     * results keep the endpoint's own ordering.
     */
    suspend fun recentlyChanged(limit: Int, offset: Int): StationResult<List<RemoteStation>> {
        return api.fetchStations(
            "/stations/lastchange/$limit?offset=$offset&hidebroken=true"
        )
    }

    suspend fun topClicked(limit: Int, offset: Int): StationResult<List<RemoteStation>> {
        return api.fetchStations(
            "/stations/topclick/$limit?offset=$offset&hidebroken=true"
        )
    }

    suspend fun topVoted(limit: Int, offset: Int): StationResult<List<RemoteStation>> {
        return api.fetchStations(
            "/stations/topvote/$limit?offset=$offset&hidebroken=true"
        )
    }

    suspend fun stationsByCountryCode(
        countryCode: String,
        limit: Int,
        offset: Int,
    ): StationResult<List<RemoteStation>> {
        // Uppercasing with `Locale.ROOT` keeps the result independent of the device locale, so
        // "de" always becomes "DE"; the value is only uppercased, not escaped, before it goes into
        // the path.
        val encodedCode = countryCode.uppercase(Locale.ROOT)
        return api.fetchStations(
            "/stations/bycountrycodeexact/$encodedCode?limit=${limit}&offset=${offset}&order=votes&reverse=true&hidebroken=true"
        )
    }

    suspend fun stationsByLanguage(
        language: String,
        limit: Int,
        offset: Int,
    ): StationResult<List<RemoteStation>> {
        // URLEncoder uses form encoding, so its '+' for a space becomes "%20" in the path: "en us" turns into "en%20us".
        val encodedLanguage = URLEncoder.encode(language, "UTF-8").replace("+", "%20")
        // With `order=votes` and `reverse=true`, the most-voted stations come first, as in
        // `stationsByCountryCode`.
        return api.fetchStations(
            "/stations/bylanguage/${encodedLanguage}?limit=${limit}&offset=${offset}&order=votes&reverse=true&hidebroken=true"
        )
    }

    suspend fun searchStations(
        name: String? = null,
        tag: String?,
        country: String? = null,
        countryCode: String? = null,
        language: String? = null,
        limit: Int,
        offset: Int,
    ): StationResult<List<RemoteStation>> {
        // The fixed parameters always come first, and each optional filter is appended only when
        // it is not null. An empty string is still sent, as for example "&name=". Query values
        // keep form encoding, so name "jazz fm" with the other filters null ends the path with
        // "&hidebroken=true&name=jazz+fm".
        return with(StringBuilder()) {
            append("/stations/search")
            append("?limit=${limit}")
            append("&offset=${offset}")
            append("&order=votes")
            append("&reverse=true")
            append("&hidebroken=true")
            // The parameters
            if (name != null) {
                append("&name=${URLEncoder.encode(name, "UTF-8")}")
            }
            if (tag != null) {
                append("&tag=${URLEncoder.encode(tag, "UTF-8")}")
            }
            if (country != null) {
                append("&country=${URLEncoder.encode(country, "UTF-8")}")
            }
            if (countryCode != null) {
                append("&countrycode=${URLEncoder.encode(countryCode, "UTF-8")}")
            }
            if (language != null) {
                append("&language=${URLEncoder.encode(language, "UTF-8")}")
            }
            // Inside `with`, `toString()` is the StringBuilder's, so the whole built path is
            // passed.
            api.fetchStations(path = toString())
        }
    }

    /**
     * Both the query and the mapping to RemoteStation run on the IO dispatcher.
     */
    suspend fun findStationsByName(name: String) = withContext(
        context = Dispatchers.IO
    ) {
        // The name is a bound parameter, not spliced into the SQL. It must match exactly, and each
        // matching row is converted back to a `RemoteStation`.
        dao
            .queryStations("SELECT * FROM radio_stations WHERE name = ?", listOf(name))
            .map { it.toRemoteStation() }
    }

    suspend fun findStationById(id: String) = withContext(
        context = Dispatchers.IO
    ) {
        // The DAO result is returned unmapped, unlike `findStationsByName`, which converts rows to
        // `RemoteStation`.
        dao.getStationByUuid(id)
    }
}
