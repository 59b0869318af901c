/*
 * Runs one of several small jobs through a single-argument function call, chosen by the integer
 * given at construction, with an untyped input and result. Most jobs take an open SQLite
 * connection and run one fixed SQL statement on radio_stations or browse_history. They return
 * either a new list of RadioStation or BrowseHistory objects, or Unit after a delete, and the
 * prepared statement is closed in a finally block. The other jobs parse a genres JSON body, log a
 * Tor start result, clear the holder's cached loaders and clients, or configure a Coil
 * ImageRequest.Builder in place. Six private methods share one row-to-RadioStation mapping and
 * differ only in their SELECT, and no branch keeps state between calls.
 */
package app.radio.db

import android.util.Log
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import app.image.ImageLoaderHolder
import app.tor.TorManager
import app.tor.TorState
import coil.request.ImageRequest
import com.opensource.i2pradio.R
import com.opensource.i2pradio.data.BrowseHistory
import com.opensource.i2pradio.data.RadioStation
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each instance is fixed to one behaviour by caseIndex at construction, and invoke dispatches on
 * it. Several indices share a query: 2 and 11, 3 and 13, 4 and 12, 5 and 8, 7 and 15, 16 and 17.
 * Any index not listed, including negative ones, reaches the else branch and must be given a
 * Map.Entry.
 */
class RadioDatabaseQueries(val caseIndex: Int) : (Any?) -> Any? {

    /**
     * The result type depends on the branch. The query, genre and parser cases return a list, the
     * fallback returns the Map.Entry value, and the clear, delete, log and builder cases return
     * Unit. Nothing is cached between calls, so each query reads the table afresh and returns a
     * new ArrayList that the caller owns.
     */
    override fun invoke(input: Any?): Any? {
        // Each branch casts input to the type it expects, so a wrong argument type throws instead of
        // returning a default. Branches with and without an explicit return give the same result.
        return when (caseIndex) {
            // --- Clear the cached holder instances ---
            1 -> {
                // The TorState value is never read. The cast only turns any other argument type
                // into an exception before the four fields are reset.
                input as TorState
                // The plain and privacy image loaders are cleared in the same call as their two
                // cached clients, so none of the four holder fields keeps a value after this
                // branch runs.
                ImageLoaderHolder.imageLoader = null
                ImageLoaderHolder.privacyImageLoader = null
                ImageLoaderHolder.cachedClient = null
                ImageLoaderHolder.cachedPrivacyClient = null
                Unit
            }

            // --- Station queries ---
            2 -> return queryStationsByRecentPlay(input)
            3 -> return queryStationsLikedFirst(input)
            4 -> return queryLikedStations(input)
            5 -> return queryStationsByGenre(input)

            // --- Browse history ---
            6 -> return queryBrowseHistory(input)

            // Stations are listed by displayOrder, with id breaking ties.
            7 -> queryStationsByDisplayOrder(input)

            8 -> queryStationsByGenre(input)

            // --- Delete all stations ---
            9 -> {
                // With no WHERE clause every row is removed. One step() executes the whole DELETE,
                // and its Boolean result is ignored because a DELETE yields no result rows.
                val stmt = (input as SQLiteConnection).prepare("DELETE FROM radio_stations")
                try {
                    stmt.step()
                } finally {
                    // Closing in finally releases the prepared statement even when step throws,
                    // and the exception still propagates to the caller.
                    stmt.close()
                }
                Unit
            }

            // --- Keep only the 75 most recent browse history entries ---
            10 -> {
                // The subquery takes the visitedAt of the 75th newest row, because OFFSET 74 skips
                // the first 74. Only strictly older rows are deleted. With 80 distinct timestamps
                // the 5 oldest go, and rows that tie the 75th timestamp are kept. With exactly 75
                // rows nothing is older than the last one. With 74 or fewer the subquery yields no
                // row, the comparison with NULL is never true, and nothing is deleted.
                val stmt = (input as SQLiteConnection).prepare("\n        DELETE FROM browse_history\n        WHERE visitedAt < (\n            SELECT visitedAt FROM browse_history\n            ORDER BY visitedAt DESC\n            LIMIT 1 OFFSET 74\n        )\n    ")
                try {
                    // A single step runs the trim, and as with the full delete, its return value
                    // carries nothing useful.
                    stmt.step()
                } finally {
                    stmt.close()
                }
                Unit
            }

            11 -> queryStationsByRecentPlay(input)

            12 -> queryLikedStations(input)

            13 -> queryStationsLikedFirst(input)

            // --- Distinct genres ---
            14 -> {
                // SQLite sorts NULL before any text in ascending order, so a NULL genre, if one is
                // stored, becomes the first entry. DISTINCT leaves one entry per stored genre
                // value.
                val stmt = (input as SQLiteConnection).prepare("SELECT DISTINCT genre FROM radio_stations ORDER BY genre ASC")
                val genres = ArrayList<String?>()
                try {
                    while (stmt.step()) {
                        // Column 0 is the only column this SELECT returns. The isNull check stores
                        // SQL NULL as a null list element, which is why the list is typed String?.
                        genres.add(if (stmt.isNull(0)) null else stmt.getText(0))
                    }
                } finally {
                    stmt.close()
                }
                // An empty table yields an empty list, never null.
                genres
            }

            15 -> queryStationsByDisplayOrder(input)
            16 -> queryStationsLikedPresetsFirst(input)
            17 -> queryStationsLikedPresetsFirst(input)

            // --- Registry genres parser ---
            21 -> {
                // The body is tried first as an object holding a genres array, then as a bare
                // array, and both attempts add to the same list.
                val body = input as String
                val genres = ArrayList<String>()
                try {
                    // Example: the body {"genres":["jazz","","rock"]} parses here and returns
                    // [jazz, rock].
                    val jsonObject = JSONObject(body)
                    // optJSONArray returns null rather than throwing when the key is missing or
                    // not an array. Control then falls to the array attempt, which throws on
                    // object text, so that body ends with a log line and an empty list.
                    val array = jsonObject.optJSONArray("genres")
                    if (array != null) {
                        val length = array.length()
                        for (index in 0 until length) {
                            // The empty-string fallback together with the length check drops empty
                            // entries, so blank genres never reach the result.
                            val genre = array.optString(index, "")
                            if (genre.length > 0) genres.add(genre)
                        }
                        // Returning here skips the array attempt, so a body that parses as an
                        // object is never parsed a second time or logged.
                        return genres
                    }
                } catch (e: Exception) {
                    // Fall through to array format
                }
                // Example: the body ["pop"] makes the JSONObject constructor above throw. That
                // exception is caught, and this attempt returns [pop].
                try {
                    val array = JSONArray(body)
                    val length = array.length()
                    for (index in 0 until length) {
                        val genre = array.optString(index, "")
                        if (genre.length > 0) genres.add(genre)
                    }
                } catch (e: Exception) {
                    // Parse errors are logged and swallowed rather than thrown.
                    Log.e("RadioRegistryClient", "Failed to parse genres response: " + e.message)
                }
                // On failure of both attempts the list is empty rather than null, so callers see
                // no genres instead of an exception.
                genres
            }

            // --- Tor start result ---
            22 -> {
                // Only failure is logged. TorManager.lastError is read at the moment of logging,
                // so it shows whatever was stored last.
                val started = input as Boolean
                if (started) {
                    // Tor started successfully
                } else {
                    // If lastError is null, string concatenation writes the word null into the
                    // message.
                    Log.e("TorService", "Failed to start Tor: " + TorManager.lastError)
                }
                Unit
            }

            // --- Coil ImageRequest.Builder config ---
            23 -> {
                // Index 23 enables crossfade and sets an error drawable but, unlike 24 to 28, sets
                // no placeholder.
                val builder = input as ImageRequest.Builder
                // The builder is changed in place and Unit is returned, so the caller goes on
                // using the same builder it passed in. crossfade(true) uses Coil's default fade
                // duration.
                builder.crossfade(true)
                builder.error(R.drawable.ic_news_placeholder)
                Unit
            }
            24 -> {
                val builder = input as ImageRequest.Builder
                builder.crossfade(true)
                // Indices 24 through 28 are identical: the same drawable serves as the loading
                // placeholder and as the error image.
                builder.placeholder(R.drawable.ic_news_placeholder)
                builder.error(R.drawable.ic_news_placeholder)
                Unit
            }
            25 -> {
                val builder = input as ImageRequest.Builder
                builder.crossfade(true)
                builder.placeholder(R.drawable.ic_news_placeholder)
                builder.error(R.drawable.ic_news_placeholder)
                Unit
            }
            26 -> {
                val builder = input as ImageRequest.Builder
                builder.crossfade(true)
                builder.placeholder(R.drawable.ic_news_placeholder)
                builder.error(R.drawable.ic_news_placeholder)
                Unit
            }
            27 -> {
                val builder = input as ImageRequest.Builder
                builder.crossfade(true)
                builder.placeholder(R.drawable.ic_news_placeholder)
                builder.error(R.drawable.ic_news_placeholder)
                Unit
            }
            28 -> {
                val builder = input as ImageRequest.Builder
                builder.crossfade(true)
                builder.placeholder(R.drawable.ic_news_placeholder)
                builder.error(R.drawable.ic_news_placeholder)
                Unit
            }

            else -> (input as Map.Entry<*, *>).value
        }
    }

    /**
     * Lists every station sorted by genre, then by name within each genre, both ascending.
     * Example: rows (Rock, B), (Jazz, Z), (Rock, A) come back as (Jazz, Z), (Rock, A), (Rock, B).
     */
    private fun queryStationsByGenre(conn: Any?): Any? {
        // With SELECT *, column positions follow the table schema, which is why every column below
        // is located by name instead of by a fixed position.
        val stmt = (conn as SQLiteConnection).prepare("SELECT * FROM radio_stations ORDER BY genre ASC, name ASC")
        val stations = ArrayList<RadioStation>()
        try {
            // Each index is looked up once, before any row is stepped. getColumnIndexOrThrow
            // throws when a named column is absent, so a table lacking any of these 32 columns
            // fails before the first row is read.
            val idIndex = getColumnIndexOrThrow(stmt, "id")
            val nameIndex = getColumnIndexOrThrow(stmt, "name")
            val streamUrlIndex = getColumnIndexOrThrow(stmt, "streamUrl")
            val proxyHostIndex = getColumnIndexOrThrow(stmt, "proxyHost")
            val proxyPortIndex = getColumnIndexOrThrow(stmt, "proxyPort")
            val useProxyIndex = getColumnIndexOrThrow(stmt, "useProxy")
            val proxyTypeIndex = getColumnIndexOrThrow(stmt, "proxyType")
            val genreIndex = getColumnIndexOrThrow(stmt, "genre")
            val coverArtUriIndex = getColumnIndexOrThrow(stmt, "coverArtUri")
            val isPresetIndex = getColumnIndexOrThrow(stmt, "isPreset")
            val addedTimestampIndex = getColumnIndexOrThrow(stmt, "addedTimestamp")
            val isLikedIndex = getColumnIndexOrThrow(stmt, "isLiked")
            val lastPlayedAtIndex = getColumnIndexOrThrow(stmt, "lastPlayedAt")
            val displayOrderIndex = getColumnIndexOrThrow(stmt, "displayOrder")
            val sourceIndex = getColumnIndexOrThrow(stmt, "source")
            val radioBrowserUuidIndex = getColumnIndexOrThrow(stmt, "radioBrowserUuid")
            val lastVerifiedIndex = getColumnIndexOrThrow(stmt, "lastVerified")
            val cachedAtIndex = getColumnIndexOrThrow(stmt, "cachedAt")
            val bitrateIndex = getColumnIndexOrThrow(stmt, "bitrate")
            val codecIndex = getColumnIndexOrThrow(stmt, "codec")
            val hlsHintIndex = getColumnIndexOrThrow(stmt, "hlsHint")
            val codecHintIndex = getColumnIndexOrThrow(stmt, "codecHint")
            val countryIndex = getColumnIndexOrThrow(stmt, "country")
            val countryCodeIndex = getColumnIndexOrThrow(stmt, "countryCode")
            val homepageIndex = getColumnIndexOrThrow(stmt, "homepage")
            val customProxyProtocolIndex = getColumnIndexOrThrow(stmt, "customProxyProtocol")
            val proxyUsernameIndex = getColumnIndexOrThrow(stmt, "proxyUsername")
            val proxyPasswordIndex = getColumnIndexOrThrow(stmt, "proxyPassword")
            val proxyAuthTypeIndex = getColumnIndexOrThrow(stmt, "proxyAuthType")
            val proxyDnsResolutionIndex = getColumnIndexOrThrow(stmt, "proxyDnsResolution")
            val proxyConnectionTimeoutIndex = getColumnIndexOrThrow(stmt, "proxyConnectionTimeout")
            val proxyBypassLocalAddressesIndex = getColumnIndexOrThrow(stmt, "proxyBypassLocalAddresses")
            // step returns false once the rows run out. An empty table never enters the loop and
            // returns an empty list.
            while (stmt.step()) {
                val id = stmt.getLong(idIndex)
                // Text columns are NOT NULL except coverArtUri and radioBrowserUuid, which map SQL NULL
                // to a Kotlin null.
                val name = stmt.getText(nameIndex)
                val streamUrl = stmt.getText(streamUrlIndex)
                val proxyHost = stmt.getText(proxyHostIndex)
                // Integer columns are read as Long and narrowed with toInt, which keeps the low 32
                // bits. A port of 8080 stays 8080, while a stored value above Int.MAX_VALUE would
                // wrap to a negative Int.
                val proxyPort = stmt.getLong(proxyPortIndex).toInt()
                // SQLite has no boolean type, so flags are stored as integers. Any nonzero value
                // reads as true (1 or 2 gives true, 0 gives false), and the same rule applies to
                // isPreset, isLiked, hlsHint and the two proxy flags.
                val useProxy = stmt.getLong(useProxyIndex).toInt() != 0
                val proxyType = stmt.getText(proxyTypeIndex)
                val genre = stmt.getText(genreIndex)
                val coverArtUri = if (stmt.isNull(coverArtUriIndex)) null else stmt.getText(coverArtUriIndex)
                val isPreset = stmt.getLong(isPresetIndex).toInt() != 0
                val addedTimestamp = stmt.getLong(addedTimestampIndex)
                val isLiked = stmt.getLong(isLikedIndex).toInt() != 0
                val lastPlayedAt = stmt.getLong(lastPlayedAtIndex)
                val displayOrder = stmt.getLong(displayOrderIndex).toInt()
                val source = stmt.getText(sourceIndex)
                val radioBrowserUuid = if (stmt.isNull(radioBrowserUuidIndex)) null else stmt.getText(radioBrowserUuidIndex)
                val lastVerified = stmt.getLong(lastVerifiedIndex)
                val cachedAt = stmt.getLong(cachedAtIndex)
                val bitrate = stmt.getLong(bitrateIndex).toInt()
                val codec = stmt.getText(codecIndex)
                val hlsHint = stmt.getLong(hlsHintIndex).toInt() != 0
                val codecHint = stmt.getText(codecHintIndex)
                val country = stmt.getText(countryIndex)
                val countryCode = stmt.getText(countryCodeIndex)
                val homepage = stmt.getText(homepageIndex)
                val customProxyProtocol = stmt.getText(customProxyProtocolIndex)
                val proxyUsername = stmt.getText(proxyUsernameIndex)
                val proxyPassword = stmt.getText(proxyPasswordIndex)
                val proxyAuthType = stmt.getText(proxyAuthTypeIndex)
                val proxyDnsResolution = stmt.getLong(proxyDnsResolutionIndex).toInt() != 0
                val proxyConnectionTimeout = stmt.getLong(proxyConnectionTimeoutIndex).toInt()
                val proxyBypassLocalAddresses = stmt.getLong(proxyBypassLocalAddressesIndex).toInt() != 0
                // The arguments are positional and must follow RadioStation's constructor order.
                // Swapping two arguments of the same type, such as two Strings, would still
                // compile and would silently put values in the wrong fields.
                stations.add(RadioStation(id, name, streamUrl, proxyHost, proxyPort, useProxy, proxyType, genre, coverArtUri, isPreset, addedTimestamp, isLiked, lastPlayedAt, displayOrder, source, radioBrowserUuid, lastVerified, cachedAt, bitrate, codec, hlsHint, codecHint, country, countryCode, homepage, customProxyProtocol, proxyUsername, proxyPassword, proxyAuthType, proxyDnsResolution, proxyConnectionTimeout, proxyBypassLocalAddresses))
            }
        } finally {
            // Closing in finally frees the statement whether the loop ends normally or a getter
            // throws mid-row. In the second case the exception propagates and the partly filled
            // list is discarded.
            stmt.close()
        }
        return stations
    }

    /**
     * Reads at most 75 history entries, newest visitedAt first. The limit matches the 75 rows kept
     * by index 10's trim, so after a trim this usually returns the whole table, and the LIMIT cuts
     * off only rows that tie the 75th timestamp.
     */
    private fun queryBrowseHistory(conn: Any?): Any? {
        val stmt = (conn as SQLiteConnection).prepare("SELECT * FROM browse_history ORDER BY visitedAt DESC LIMIT 75")
        val history = ArrayList<BrowseHistory>()
        try {
            // Eight columns are resolved by name, and a missing one throws before any row is read,
            // as in the station queries.
            val idIndex = getColumnIndexOrThrow(stmt, "id")
            val radioBrowserUuidIndex = getColumnIndexOrThrow(stmt, "radioBrowserUuid")
            val visitedAtIndex = getColumnIndexOrThrow(stmt, "visitedAt")
            val stationNameIndex = getColumnIndexOrThrow(stmt, "stationName")
            val streamUrlIndex = getColumnIndexOrThrow(stmt, "streamUrl")
            val coverArtUriIndex = getColumnIndexOrThrow(stmt, "coverArtUri")
            val countryIndex = getColumnIndexOrThrow(stmt, "country")
            val genreIndex = getColumnIndexOrThrow(stmt, "genre")
            while (stmt.step()) {
                val id = stmt.getLong(idIndex)
                // Unlike the station mapping, radioBrowserUuid is read here as plain text without
                // a null check. Only coverArtUri is mapped to a Kotlin null in history rows.
                val radioBrowserUuid = stmt.getText(radioBrowserUuidIndex)
                val visitedAt = stmt.getLong(visitedAtIndex)
                val stationName = stmt.getText(stationNameIndex)
                val streamUrl = stmt.getText(streamUrlIndex)
                val coverArtUri = if (stmt.isNull(coverArtUriIndex)) null else stmt.getText(coverArtUriIndex)
                val country = stmt.getText(countryIndex)
                val genre = stmt.getText(genreIndex)
                // The eight values map positionally to the BrowseHistory constructor, in the same
                // order they were read.
                history.add(BrowseHistory(id, radioBrowserUuid, visitedAt, stationName, streamUrl, coverArtUri, country, genre))
            }
        } finally {
            // The finally block closes the statement even if a getter throws while the list is
            // being built.
            stmt.close()
        }
        return history
    }

    /**
     * Lists every station by displayOrder ascending, with id as the tie-breaker, so stations with
     * equal displayOrder come back in the same order on every call. Example: (id 3, order 0), (id
     * 1, order 0), (id 2, order 1) return as ids 1, 3, 2.
     */
    private fun queryStationsByDisplayOrder(conn: Any?): Any? {
        val stmt = (conn as SQLiteConnection).prepare("SELECT * FROM radio_stations ORDER BY displayOrder ASC, id ASC")
        val stations = ArrayList<RadioStation>()
        try {
            // This uses the same 32-column name lookup and mapping as queryStationsByGenre, and
            // only the ORDER BY differs.
            val idIndex = getColumnIndexOrThrow(stmt, "id")
            val nameIndex = getColumnIndexOrThrow(stmt, "name")
            val streamUrlIndex = getColumnIndexOrThrow(stmt, "streamUrl")
            val proxyHostIndex = getColumnIndexOrThrow(stmt, "proxyHost")
            val proxyPortIndex = getColumnIndexOrThrow(stmt, "proxyPort")
            val useProxyIndex = getColumnIndexOrThrow(stmt, "useProxy")
            val proxyTypeIndex = getColumnIndexOrThrow(stmt, "proxyType")
            val genreIndex = getColumnIndexOrThrow(stmt, "genre")
            val coverArtUriIndex = getColumnIndexOrThrow(stmt, "coverArtUri")
            val isPresetIndex = getColumnIndexOrThrow(stmt, "isPreset")
            val addedTimestampIndex = getColumnIndexOrThrow(stmt, "addedTimestamp")
            val isLikedIndex = getColumnIndexOrThrow(stmt, "isLiked")
            val lastPlayedAtIndex = getColumnIndexOrThrow(stmt, "lastPlayedAt")
            val displayOrderIndex = getColumnIndexOrThrow(stmt, "displayOrder")
            val sourceIndex = getColumnIndexOrThrow(stmt, "source")
            val radioBrowserUuidIndex = getColumnIndexOrThrow(stmt, "radioBrowserUuid")
            val lastVerifiedIndex = getColumnIndexOrThrow(stmt, "lastVerified")
            val cachedAtIndex = getColumnIndexOrThrow(stmt, "cachedAt")
            val bitrateIndex = getColumnIndexOrThrow(stmt, "bitrate")
            val codecIndex = getColumnIndexOrThrow(stmt, "codec")
            val hlsHintIndex = getColumnIndexOrThrow(stmt, "hlsHint")
            val codecHintIndex = getColumnIndexOrThrow(stmt, "codecHint")
            val countryIndex = getColumnIndexOrThrow(stmt, "country")
            val countryCodeIndex = getColumnIndexOrThrow(stmt, "countryCode")
            val homepageIndex = getColumnIndexOrThrow(stmt, "homepage")
            val customProxyProtocolIndex = getColumnIndexOrThrow(stmt, "customProxyProtocol")
            val proxyUsernameIndex = getColumnIndexOrThrow(stmt, "proxyUsername")
            val proxyPasswordIndex = getColumnIndexOrThrow(stmt, "proxyPassword")
            val proxyAuthTypeIndex = getColumnIndexOrThrow(stmt, "proxyAuthType")
            val proxyDnsResolutionIndex = getColumnIndexOrThrow(stmt, "proxyDnsResolution")
            val proxyConnectionTimeoutIndex = getColumnIndexOrThrow(stmt, "proxyConnectionTimeout")
            val proxyBypassLocalAddressesIndex = getColumnIndexOrThrow(stmt, "proxyBypassLocalAddresses")
            while (stmt.step()) {
                val id = stmt.getLong(idIndex)
                val name = stmt.getText(nameIndex)
                val streamUrl = stmt.getText(streamUrlIndex)
                val proxyHost = stmt.getText(proxyHostIndex)
                val proxyPort = stmt.getLong(proxyPortIndex).toInt()
                val useProxy = stmt.getLong(useProxyIndex).toInt() != 0
                val proxyType = stmt.getText(proxyTypeIndex)
                val genre = stmt.getText(genreIndex)
                val coverArtUri = if (stmt.isNull(coverArtUriIndex)) null else stmt.getText(coverArtUriIndex)
                val isPreset = stmt.getLong(isPresetIndex).toInt() != 0
                val addedTimestamp = stmt.getLong(addedTimestampIndex)
                val isLiked = stmt.getLong(isLikedIndex).toInt() != 0
                val lastPlayedAt = stmt.getLong(lastPlayedAtIndex)
                // displayOrder is narrowed to Int after sorting, so the ORDER BY compares the full
                // stored values even if one lies outside Int range.
                val displayOrder = stmt.getLong(displayOrderIndex).toInt()
                val source = stmt.getText(sourceIndex)
                val radioBrowserUuid = if (stmt.isNull(radioBrowserUuidIndex)) null else stmt.getText(radioBrowserUuidIndex)
                val lastVerified = stmt.getLong(lastVerifiedIndex)
                val cachedAt = stmt.getLong(cachedAtIndex)
                val bitrate = stmt.getLong(bitrateIndex).toInt()
                val codec = stmt.getText(codecIndex)
                val hlsHint = stmt.getLong(hlsHintIndex).toInt() != 0
                val codecHint = stmt.getText(codecHintIndex)
                val country = stmt.getText(countryIndex)
                val countryCode = stmt.getText(countryCodeIndex)
                val homepage = stmt.getText(homepageIndex)
                val customProxyProtocol = stmt.getText(customProxyProtocolIndex)
                val proxyUsername = stmt.getText(proxyUsernameIndex)
                val proxyPassword = stmt.getText(proxyPasswordIndex)
                val proxyAuthType = stmt.getText(proxyAuthTypeIndex)
                val proxyDnsResolution = stmt.getLong(proxyDnsResolutionIndex).toInt() != 0
                val proxyConnectionTimeout = stmt.getLong(proxyConnectionTimeoutIndex).toInt()
                val proxyBypassLocalAddresses = stmt.getLong(proxyBypassLocalAddressesIndex).toInt() != 0
                // One new RadioStation is appended per row, so the list order is exactly the SQL
                // order.
                stations.add(RadioStation(id, name, streamUrl, proxyHost, proxyPort, useProxy, proxyType, genre, coverArtUri, isPreset, addedTimestamp, isLiked, lastPlayedAt, displayOrder, source, radioBrowserUuid, lastVerified, cachedAt, bitrate, codec, hlsHint, codecHint, country, countryCode, homepage, customProxyProtocol, proxyUsername, proxyPassword, proxyAuthType, proxyDnsResolution, proxyConnectionTimeout, proxyBypassLocalAddresses))
            }
        } finally {
            // The statement is closed before the list is returned, and the list holds only plain
            // objects, so nothing in it depends on the statement afterwards.
            stmt.close()
        }
        return stations
    }

    /**
     * Lists every station with liked ones first, and most recently played first within each group.
     * Example: A liked at 100, B not liked at 500, C liked at 300 come back as C, A, B.
     */
    private fun queryStationsByRecentPlay(conn: Any?): Any? {
        // isLiked DESC puts stored 1 before 0, so B in the example follows both liked rows despite
        // its larger lastPlayedAt.
        val stmt = (conn as SQLiteConnection).prepare("SELECT * FROM radio_stations ORDER BY isLiked DESC, lastPlayedAt DESC")
        val stations = ArrayList<RadioStation>()
        try {
            val idIndex = getColumnIndexOrThrow(stmt, "id")
            val nameIndex = getColumnIndexOrThrow(stmt, "name")
            val streamUrlIndex = getColumnIndexOrThrow(stmt, "streamUrl")
            val proxyHostIndex = getColumnIndexOrThrow(stmt, "proxyHost")
            val proxyPortIndex = getColumnIndexOrThrow(stmt, "proxyPort")
            val useProxyIndex = getColumnIndexOrThrow(stmt, "useProxy")
            val proxyTypeIndex = getColumnIndexOrThrow(stmt, "proxyType")
            val genreIndex = getColumnIndexOrThrow(stmt, "genre")
            val coverArtUriIndex = getColumnIndexOrThrow(stmt, "coverArtUri")
            val isPresetIndex = getColumnIndexOrThrow(stmt, "isPreset")
            val addedTimestampIndex = getColumnIndexOrThrow(stmt, "addedTimestamp")
            val isLikedIndex = getColumnIndexOrThrow(stmt, "isLiked")
            val lastPlayedAtIndex = getColumnIndexOrThrow(stmt, "lastPlayedAt")
            val displayOrderIndex = getColumnIndexOrThrow(stmt, "displayOrder")
            val sourceIndex = getColumnIndexOrThrow(stmt, "source")
            val radioBrowserUuidIndex = getColumnIndexOrThrow(stmt, "radioBrowserUuid")
            val lastVerifiedIndex = getColumnIndexOrThrow(stmt, "lastVerified")
            val cachedAtIndex = getColumnIndexOrThrow(stmt, "cachedAt")
            val bitrateIndex = getColumnIndexOrThrow(stmt, "bitrate")
            val codecIndex = getColumnIndexOrThrow(stmt, "codec")
            val hlsHintIndex = getColumnIndexOrThrow(stmt, "hlsHint")
            val codecHintIndex = getColumnIndexOrThrow(stmt, "codecHint")
            val countryIndex = getColumnIndexOrThrow(stmt, "country")
            val countryCodeIndex = getColumnIndexOrThrow(stmt, "countryCode")
            val homepageIndex = getColumnIndexOrThrow(stmt, "homepage")
            val customProxyProtocolIndex = getColumnIndexOrThrow(stmt, "customProxyProtocol")
            val proxyUsernameIndex = getColumnIndexOrThrow(stmt, "proxyUsername")
            val proxyPasswordIndex = getColumnIndexOrThrow(stmt, "proxyPassword")
            val proxyAuthTypeIndex = getColumnIndexOrThrow(stmt, "proxyAuthType")
            val proxyDnsResolutionIndex = getColumnIndexOrThrow(stmt, "proxyDnsResolution")
            val proxyConnectionTimeoutIndex = getColumnIndexOrThrow(stmt, "proxyConnectionTimeout")
            val proxyBypassLocalAddressesIndex = getColumnIndexOrThrow(stmt, "proxyBypassLocalAddresses")
            while (stmt.step()) {
                val id = stmt.getLong(idIndex)
                val name = stmt.getText(nameIndex)
                val streamUrl = stmt.getText(streamUrlIndex)
                val proxyHost = stmt.getText(proxyHostIndex)
                val proxyPort = stmt.getLong(proxyPortIndex).toInt()
                val useProxy = stmt.getLong(useProxyIndex).toInt() != 0
                val proxyType = stmt.getText(proxyTypeIndex)
                val genre = stmt.getText(genreIndex)
                val coverArtUri = if (stmt.isNull(coverArtUriIndex)) null else stmt.getText(coverArtUriIndex)
                val isPreset = stmt.getLong(isPresetIndex).toInt() != 0
                val addedTimestamp = stmt.getLong(addedTimestampIndex)
                val isLiked = stmt.getLong(isLikedIndex).toInt() != 0
                // lastPlayedAt stays a Long, as do addedTimestamp, lastVerified and cachedAt, so
                // no timestamp is narrowed.
                val lastPlayedAt = stmt.getLong(lastPlayedAtIndex)
                val displayOrder = stmt.getLong(displayOrderIndex).toInt()
                val source = stmt.getText(sourceIndex)
                val radioBrowserUuid = if (stmt.isNull(radioBrowserUuidIndex)) null else stmt.getText(radioBrowserUuidIndex)
                val lastVerified = stmt.getLong(lastVerifiedIndex)
                val cachedAt = stmt.getLong(cachedAtIndex)
                val bitrate = stmt.getLong(bitrateIndex).toInt()
                val codec = stmt.getText(codecIndex)
                val hlsHint = stmt.getLong(hlsHintIndex).toInt() != 0
                val codecHint = stmt.getText(codecHintIndex)
                val country = stmt.getText(countryIndex)
                val countryCode = stmt.getText(countryCodeIndex)
                val homepage = stmt.getText(homepageIndex)
                val customProxyProtocol = stmt.getText(customProxyProtocolIndex)
                val proxyUsername = stmt.getText(proxyUsernameIndex)
                val proxyPassword = stmt.getText(proxyPasswordIndex)
                val proxyAuthType = stmt.getText(proxyAuthTypeIndex)
                val proxyDnsResolution = stmt.getLong(proxyDnsResolutionIndex).toInt() != 0
                val proxyConnectionTimeout = stmt.getLong(proxyConnectionTimeoutIndex).toInt()
                val proxyBypassLocalAddresses = stmt.getLong(proxyBypassLocalAddressesIndex).toInt() != 0
                // The constructor call must match the argument order used in the other five
                // station queries, because all six build the same RadioStation shape.
                stations.add(RadioStation(id, name, streamUrl, proxyHost, proxyPort, useProxy, proxyType, genre, coverArtUri, isPreset, addedTimestamp, isLiked, lastPlayedAt, displayOrder, source, radioBrowserUuid, lastVerified, cachedAt, bitrate, codec, hlsHint, codecHint, country, countryCode, homepage, customProxyProtocol, proxyUsername, proxyPassword, proxyAuthType, proxyDnsResolution, proxyConnectionTimeout, proxyBypassLocalAddresses))
            }
        } finally {
            // The statement is closed on both normal and exceptional exit.
            stmt.close()
        }
        return stations
    }

    /**
     * Returns only liked stations, sorted by name ascending. When none are liked the list is
     * empty.
     */
    private fun queryLikedStations(conn: Any?): Any? {
        // Only rows whose isLiked is exactly 1 pass this filter. The mapping below reads any
        // nonzero value as liked, so every returned station has isLiked set.
        val stmt = (conn as SQLiteConnection).prepare("SELECT * FROM radio_stations WHERE isLiked = 1 ORDER BY name ASC")
        val stations = ArrayList<RadioStation>()
        try {
            val idIndex = getColumnIndexOrThrow(stmt, "id")
            val nameIndex = getColumnIndexOrThrow(stmt, "name")
            val streamUrlIndex = getColumnIndexOrThrow(stmt, "streamUrl")
            val proxyHostIndex = getColumnIndexOrThrow(stmt, "proxyHost")
            val proxyPortIndex = getColumnIndexOrThrow(stmt, "proxyPort")
            val useProxyIndex = getColumnIndexOrThrow(stmt, "useProxy")
            val proxyTypeIndex = getColumnIndexOrThrow(stmt, "proxyType")
            val genreIndex = getColumnIndexOrThrow(stmt, "genre")
            val coverArtUriIndex = getColumnIndexOrThrow(stmt, "coverArtUri")
            val isPresetIndex = getColumnIndexOrThrow(stmt, "isPreset")
            val addedTimestampIndex = getColumnIndexOrThrow(stmt, "addedTimestamp")
            val isLikedIndex = getColumnIndexOrThrow(stmt, "isLiked")
            val lastPlayedAtIndex = getColumnIndexOrThrow(stmt, "lastPlayedAt")
            val displayOrderIndex = getColumnIndexOrThrow(stmt, "displayOrder")
            val sourceIndex = getColumnIndexOrThrow(stmt, "source")
            val radioBrowserUuidIndex = getColumnIndexOrThrow(stmt, "radioBrowserUuid")
            val lastVerifiedIndex = getColumnIndexOrThrow(stmt, "lastVerified")
            val cachedAtIndex = getColumnIndexOrThrow(stmt, "cachedAt")
            val bitrateIndex = getColumnIndexOrThrow(stmt, "bitrate")
            val codecIndex = getColumnIndexOrThrow(stmt, "codec")
            val hlsHintIndex = getColumnIndexOrThrow(stmt, "hlsHint")
            val codecHintIndex = getColumnIndexOrThrow(stmt, "codecHint")
            val countryIndex = getColumnIndexOrThrow(stmt, "country")
            val countryCodeIndex = getColumnIndexOrThrow(stmt, "countryCode")
            val homepageIndex = getColumnIndexOrThrow(stmt, "homepage")
            val customProxyProtocolIndex = getColumnIndexOrThrow(stmt, "customProxyProtocol")
            val proxyUsernameIndex = getColumnIndexOrThrow(stmt, "proxyUsername")
            val proxyPasswordIndex = getColumnIndexOrThrow(stmt, "proxyPassword")
            val proxyAuthTypeIndex = getColumnIndexOrThrow(stmt, "proxyAuthType")
            val proxyDnsResolutionIndex = getColumnIndexOrThrow(stmt, "proxyDnsResolution")
            val proxyConnectionTimeoutIndex = getColumnIndexOrThrow(stmt, "proxyConnectionTimeout")
            val proxyBypassLocalAddressesIndex = getColumnIndexOrThrow(stmt, "proxyBypassLocalAddresses")
            while (stmt.step()) {
                val id = stmt.getLong(idIndex)
                val name = stmt.getText(nameIndex)
                val streamUrl = stmt.getText(streamUrlIndex)
                val proxyHost = stmt.getText(proxyHostIndex)
                val proxyPort = stmt.getLong(proxyPortIndex).toInt()
                val useProxy = stmt.getLong(useProxyIndex).toInt() != 0
                val proxyType = stmt.getText(proxyTypeIndex)
                val genre = stmt.getText(genreIndex)
                val coverArtUri = if (stmt.isNull(coverArtUriIndex)) null else stmt.getText(coverArtUriIndex)
                val isPreset = stmt.getLong(isPresetIndex).toInt() != 0
                val addedTimestamp = stmt.getLong(addedTimestampIndex)
                // This is true for every row here because of the WHERE clause, yet the column is
                // still read so the object matches the other queries.
                val isLiked = stmt.getLong(isLikedIndex).toInt() != 0
                val lastPlayedAt = stmt.getLong(lastPlayedAtIndex)
                val displayOrder = stmt.getLong(displayOrderIndex).toInt()
                val source = stmt.getText(sourceIndex)
                val radioBrowserUuid = if (stmt.isNull(radioBrowserUuidIndex)) null else stmt.getText(radioBrowserUuidIndex)
                val lastVerified = stmt.getLong(lastVerifiedIndex)
                val cachedAt = stmt.getLong(cachedAtIndex)
                val bitrate = stmt.getLong(bitrateIndex).toInt()
                val codec = stmt.getText(codecIndex)
                val hlsHint = stmt.getLong(hlsHintIndex).toInt() != 0
                val codecHint = stmt.getText(codecHintIndex)
                val country = stmt.getText(countryIndex)
                val countryCode = stmt.getText(countryCodeIndex)
                val homepage = stmt.getText(homepageIndex)
                val customProxyProtocol = stmt.getText(customProxyProtocolIndex)
                val proxyUsername = stmt.getText(proxyUsernameIndex)
                val proxyPassword = stmt.getText(proxyPasswordIndex)
                val proxyAuthType = stmt.getText(proxyAuthTypeIndex)
                val proxyDnsResolution = stmt.getLong(proxyDnsResolutionIndex).toInt() != 0
                val proxyConnectionTimeout = stmt.getLong(proxyConnectionTimeoutIndex).toInt()
                val proxyBypassLocalAddresses = stmt.getLong(proxyBypassLocalAddressesIndex).toInt() != 0
                // Rows arrive already filtered and sorted by SQLite, so no filtering happens in
                // Kotlin.
                stations.add(RadioStation(id, name, streamUrl, proxyHost, proxyPort, useProxy, proxyType, genre, coverArtUri, isPreset, addedTimestamp, isLiked, lastPlayedAt, displayOrder, source, radioBrowserUuid, lastVerified, cachedAt, bitrate, codec, hlsHint, codecHint, country, countryCode, homepage, customProxyProtocol, proxyUsername, proxyPassword, proxyAuthType, proxyDnsResolution, proxyConnectionTimeout, proxyBypassLocalAddresses))
            }
        } finally {
            // The finally block releases the statement even if a row fails to map.
            stmt.close()
        }
        return stations
    }

    /**
     * Lists every station with liked ones first, then alphabetically by name within each group.
     * Example: X (liked), B (not), A (liked) come back as A, X, B.
     */
    private fun queryStationsLikedFirst(conn: Any?): Any? {
        // Name order uses the column's collation as stored, and no case folding is applied in
        // Kotlin.
        val stmt = (conn as SQLiteConnection).prepare("SELECT * FROM radio_stations ORDER BY isLiked DESC, name ASC")
        val stations = ArrayList<RadioStation>()
        try {
            val idIndex = getColumnIndexOrThrow(stmt, "id")
            val nameIndex = getColumnIndexOrThrow(stmt, "name")
            val streamUrlIndex = getColumnIndexOrThrow(stmt, "streamUrl")
            val proxyHostIndex = getColumnIndexOrThrow(stmt, "proxyHost")
            val proxyPortIndex = getColumnIndexOrThrow(stmt, "proxyPort")
            val useProxyIndex = getColumnIndexOrThrow(stmt, "useProxy")
            val proxyTypeIndex = getColumnIndexOrThrow(stmt, "proxyType")
            val genreIndex = getColumnIndexOrThrow(stmt, "genre")
            val coverArtUriIndex = getColumnIndexOrThrow(stmt, "coverArtUri")
            val isPresetIndex = getColumnIndexOrThrow(stmt, "isPreset")
            val addedTimestampIndex = getColumnIndexOrThrow(stmt, "addedTimestamp")
            val isLikedIndex = getColumnIndexOrThrow(stmt, "isLiked")
            val lastPlayedAtIndex = getColumnIndexOrThrow(stmt, "lastPlayedAt")
            val displayOrderIndex = getColumnIndexOrThrow(stmt, "displayOrder")
            val sourceIndex = getColumnIndexOrThrow(stmt, "source")
            val radioBrowserUuidIndex = getColumnIndexOrThrow(stmt, "radioBrowserUuid")
            val lastVerifiedIndex = getColumnIndexOrThrow(stmt, "lastVerified")
            val cachedAtIndex = getColumnIndexOrThrow(stmt, "cachedAt")
            val bitrateIndex = getColumnIndexOrThrow(stmt, "bitrate")
            val codecIndex = getColumnIndexOrThrow(stmt, "codec")
            val hlsHintIndex = getColumnIndexOrThrow(stmt, "hlsHint")
            val codecHintIndex = getColumnIndexOrThrow(stmt, "codecHint")
            val countryIndex = getColumnIndexOrThrow(stmt, "country")
            val countryCodeIndex = getColumnIndexOrThrow(stmt, "countryCode")
            val homepageIndex = getColumnIndexOrThrow(stmt, "homepage")
            val customProxyProtocolIndex = getColumnIndexOrThrow(stmt, "customProxyProtocol")
            val proxyUsernameIndex = getColumnIndexOrThrow(stmt, "proxyUsername")
            val proxyPasswordIndex = getColumnIndexOrThrow(stmt, "proxyPassword")
            val proxyAuthTypeIndex = getColumnIndexOrThrow(stmt, "proxyAuthType")
            val proxyDnsResolutionIndex = getColumnIndexOrThrow(stmt, "proxyDnsResolution")
            val proxyConnectionTimeoutIndex = getColumnIndexOrThrow(stmt, "proxyConnectionTimeout")
            val proxyBypassLocalAddressesIndex = getColumnIndexOrThrow(stmt, "proxyBypassLocalAddresses")
            while (stmt.step()) {
                val id = stmt.getLong(idIndex)
                val name = stmt.getText(nameIndex)
                val streamUrl = stmt.getText(streamUrlIndex)
                val proxyHost = stmt.getText(proxyHostIndex)
                val proxyPort = stmt.getLong(proxyPortIndex).toInt()
                val useProxy = stmt.getLong(useProxyIndex).toInt() != 0
                val proxyType = stmt.getText(proxyTypeIndex)
                val genre = stmt.getText(genreIndex)
                val coverArtUri = if (stmt.isNull(coverArtUriIndex)) null else stmt.getText(coverArtUriIndex)
                val isPreset = stmt.getLong(isPresetIndex).toInt() != 0
                val addedTimestamp = stmt.getLong(addedTimestampIndex)
                // The stored isLiked value was already used for ordering, and here it is only
                // converted to a Boolean for the object.
                val isLiked = stmt.getLong(isLikedIndex).toInt() != 0
                val lastPlayedAt = stmt.getLong(lastPlayedAtIndex)
                val displayOrder = stmt.getLong(displayOrderIndex).toInt()
                val source = stmt.getText(sourceIndex)
                val radioBrowserUuid = if (stmt.isNull(radioBrowserUuidIndex)) null else stmt.getText(radioBrowserUuidIndex)
                val lastVerified = stmt.getLong(lastVerifiedIndex)
                val cachedAt = stmt.getLong(cachedAtIndex)
                val bitrate = stmt.getLong(bitrateIndex).toInt()
                val codec = stmt.getText(codecIndex)
                val hlsHint = stmt.getLong(hlsHintIndex).toInt() != 0
                val codecHint = stmt.getText(codecHintIndex)
                val country = stmt.getText(countryIndex)
                val countryCode = stmt.getText(countryCodeIndex)
                val homepage = stmt.getText(homepageIndex)
                val customProxyProtocol = stmt.getText(customProxyProtocolIndex)
                val proxyUsername = stmt.getText(proxyUsernameIndex)
                val proxyPassword = stmt.getText(proxyPasswordIndex)
                val proxyAuthType = stmt.getText(proxyAuthTypeIndex)
                val proxyDnsResolution = stmt.getLong(proxyDnsResolutionIndex).toInt() != 0
                val proxyConnectionTimeout = stmt.getLong(proxyConnectionTimeoutIndex).toInt()
                val proxyBypassLocalAddresses = stmt.getLong(proxyBypassLocalAddressesIndex).toInt() != 0
                // The mapping is identical to the other station queries, so a column added to
                // RadioStation needs the same change in all six methods.
                stations.add(RadioStation(id, name, streamUrl, proxyHost, proxyPort, useProxy, proxyType, genre, coverArtUri, isPreset, addedTimestamp, isLiked, lastPlayedAt, displayOrder, source, radioBrowserUuid, lastVerified, cachedAt, bitrate, codec, hlsHint, codecHint, country, countryCode, homepage, customProxyProtocol, proxyUsername, proxyPassword, proxyAuthType, proxyDnsResolution, proxyConnectionTimeout, proxyBypassLocalAddresses))
            }
        } finally {
            // The statement is closed whether or not the loop completes.
            stmt.close()
        }
        return stations
    }

    /**
     * Lists every station with liked first, then presets, then oldest addedTimestamp first.
     * Example: P (not liked, preset, added 50), L (liked, not preset, added 90) and Q (not liked,
     * preset, added 10) come back as L, Q, P.
     */
    private fun queryStationsLikedPresetsFirst(conn: Any?): Any? {
        // Each key applies only among rows equal on the keys before it. Rows equal on all three
        // keys have no order guaranteed by SQL.
        val stmt = (conn as SQLiteConnection).prepare("SELECT * FROM radio_stations ORDER BY isLiked DESC, isPreset DESC, addedTimestamp ASC")
        val stations = ArrayList<RadioStation>()
        try {
            val idIndex = getColumnIndexOrThrow(stmt, "id")
            val nameIndex = getColumnIndexOrThrow(stmt, "name")
            val streamUrlIndex = getColumnIndexOrThrow(stmt, "streamUrl")
            val proxyHostIndex = getColumnIndexOrThrow(stmt, "proxyHost")
            val proxyPortIndex = getColumnIndexOrThrow(stmt, "proxyPort")
            val useProxyIndex = getColumnIndexOrThrow(stmt, "useProxy")
            val proxyTypeIndex = getColumnIndexOrThrow(stmt, "proxyType")
            val genreIndex = getColumnIndexOrThrow(stmt, "genre")
            val coverArtUriIndex = getColumnIndexOrThrow(stmt, "coverArtUri")
            val isPresetIndex = getColumnIndexOrThrow(stmt, "isPreset")
            val addedTimestampIndex = getColumnIndexOrThrow(stmt, "addedTimestamp")
            val isLikedIndex = getColumnIndexOrThrow(stmt, "isLiked")
            val lastPlayedAtIndex = getColumnIndexOrThrow(stmt, "lastPlayedAt")
            val displayOrderIndex = getColumnIndexOrThrow(stmt, "displayOrder")
            val sourceIndex = getColumnIndexOrThrow(stmt, "source")
            val radioBrowserUuidIndex = getColumnIndexOrThrow(stmt, "radioBrowserUuid")
            val lastVerifiedIndex = getColumnIndexOrThrow(stmt, "lastVerified")
            val cachedAtIndex = getColumnIndexOrThrow(stmt, "cachedAt")
            val bitrateIndex = getColumnIndexOrThrow(stmt, "bitrate")
            val codecIndex = getColumnIndexOrThrow(stmt, "codec")
            val hlsHintIndex = getColumnIndexOrThrow(stmt, "hlsHint")
            val codecHintIndex = getColumnIndexOrThrow(stmt, "codecHint")
            val countryIndex = getColumnIndexOrThrow(stmt, "country")
            val countryCodeIndex = getColumnIndexOrThrow(stmt, "countryCode")
            val homepageIndex = getColumnIndexOrThrow(stmt, "homepage")
            val customProxyProtocolIndex = getColumnIndexOrThrow(stmt, "customProxyProtocol")
            val proxyUsernameIndex = getColumnIndexOrThrow(stmt, "proxyUsername")
            val proxyPasswordIndex = getColumnIndexOrThrow(stmt, "proxyPassword")
            val proxyAuthTypeIndex = getColumnIndexOrThrow(stmt, "proxyAuthType")
            val proxyDnsResolutionIndex = getColumnIndexOrThrow(stmt, "proxyDnsResolution")
            val proxyConnectionTimeoutIndex = getColumnIndexOrThrow(stmt, "proxyConnectionTimeout")
            val proxyBypassLocalAddressesIndex = getColumnIndexOrThrow(stmt, "proxyBypassLocalAddresses")
            while (stmt.step()) {
                val id = stmt.getLong(idIndex)
                val name = stmt.getText(nameIndex)
                val streamUrl = stmt.getText(streamUrlIndex)
                val proxyHost = stmt.getText(proxyHostIndex)
                val proxyPort = stmt.getLong(proxyPortIndex).toInt()
                val useProxy = stmt.getLong(useProxyIndex).toInt() != 0
                val proxyType = stmt.getText(proxyTypeIndex)
                val genre = stmt.getText(genreIndex)
                val coverArtUri = if (stmt.isNull(coverArtUriIndex)) null else stmt.getText(coverArtUriIndex)
                // isPreset is both a sort key above and a Boolean here, with nonzero meaning
                // preset.
                val isPreset = stmt.getLong(isPresetIndex).toInt() != 0
                val addedTimestamp = stmt.getLong(addedTimestampIndex)
                val isLiked = stmt.getLong(isLikedIndex).toInt() != 0
                val lastPlayedAt = stmt.getLong(lastPlayedAtIndex)
                val displayOrder = stmt.getLong(displayOrderIndex).toInt()
                val source = stmt.getText(sourceIndex)
                val radioBrowserUuid = if (stmt.isNull(radioBrowserUuidIndex)) null else stmt.getText(radioBrowserUuidIndex)
                val lastVerified = stmt.getLong(lastVerifiedIndex)
                val cachedAt = stmt.getLong(cachedAtIndex)
                val bitrate = stmt.getLong(bitrateIndex).toInt()
                val codec = stmt.getText(codecIndex)
                val hlsHint = stmt.getLong(hlsHintIndex).toInt() != 0
                val codecHint = stmt.getText(codecHintIndex)
                val country = stmt.getText(countryIndex)
                val countryCode = stmt.getText(countryCodeIndex)
                val homepage = stmt.getText(homepageIndex)
                val customProxyProtocol = stmt.getText(customProxyProtocolIndex)
                val proxyUsername = stmt.getText(proxyUsernameIndex)
                val proxyPassword = stmt.getText(proxyPasswordIndex)
                val proxyAuthType = stmt.getText(proxyAuthTypeIndex)
                val proxyDnsResolution = stmt.getLong(proxyDnsResolutionIndex).toInt() != 0
                val proxyConnectionTimeout = stmt.getLong(proxyConnectionTimeoutIndex).toInt()
                val proxyBypassLocalAddresses = stmt.getLong(proxyBypassLocalAddressesIndex).toInt() != 0
                // The object is built field by field from this row before the next step, because
                // the getters read only the current row.
                stations.add(RadioStation(id, name, streamUrl, proxyHost, proxyPort, useProxy, proxyType, genre, coverArtUri, isPreset, addedTimestamp, isLiked, lastPlayedAt, displayOrder, source, radioBrowserUuid, lastVerified, cachedAt, bitrate, codec, hlsHint, codecHint, country, countryCode, homepage, customProxyProtocol, proxyUsername, proxyPassword, proxyAuthType, proxyDnsResolution, proxyConnectionTimeout, proxyBypassLocalAddresses))
            }
        } finally {
            // The finally block closes the statement on every exit from the try block.
            stmt.close()
        }
        // A new list is returned on each call. It is typed Any? by the method signature, so
        // callers must cast it back to a list of RadioStation.
        return stations
    }
}
