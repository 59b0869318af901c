/*
 * Gives one function object several jobs, chosen by the integer fixed at construction: joining two
 * strings, reading stations or counts from the radio_stations and browse_history tables, or
 * filtering stations out of a JSON document. The caller builds an instance with argument and
 * caseIndex, then calls it with an input whose type must match that case. Case 0 and the fallback
 * branch expect a String, and cases 1 to 12 expect an open SQLiteConnection. Every query case
 * follows the same order: prepare the SQL, bind argument as parameter 1, resolve column positions
 * by name, step through rows while mapping each to a RadioStation, and close the statement in a
 * finally block. No state survives between calls beyond the two constructor values, so one
 * instance can be invoked again and each call prepares its own statement.
 */
package app.radio.registry

import android.util.Log
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import app.prefs.AppPrefs
import com.opensource.i2pradio.data.RadioStation
import org.json.JSONArray
import org.json.JSONObject
import radio.registry.ApiStation

// Runs the query or parsing step selected by caseIndex, with argument as its single parameter.
class RadioStationQuery(
    val argument: String?,
    val caseIndex: Int,
) : (Any?) -> Any? {
    /**
     * Picks the branch from caseIndex and returns its value typed as Any?, so the caller must cast
     * the result itself. Cases 1, 4, 5, 7, 8, 9, 11 and 12 return an ArrayList<RadioStation>.
     * Cases 2 and 3 return a RadioStation or null. Cases 6 and 10 return an Int count, and case 0
     * returns a String. Any caseIndex outside 0 to 12, negatives included, falls to the JSON
     * branch and returns a list of ApiStation. An input of the wrong type for the chosen case
     * fails at its cast and never reaches the database.
     */
    override fun invoke(input: Any?): Any? = when (caseIndex) {
        // Joins the stored argument in front of the input string when the input has visible
        // content. When the input is blank, it returns whichever of the two strings is longer
        // instead.
        0 -> {
            // The cast throws when the input is null or is not a String, so callers of this case
            // must pass text.
            val stream = input as String
            // Case 0 requires a non-null argument. The !! throws immediately when it is null,
            // before the input is examined.
            val chunk = argument!!
            // isBlank is true for both empty and whitespace-only input. Worked through: input
            // "jazz" with argument "radio-" gives "radio-jazz". Input "" with argument "ab" fails
            // this test and goes on to the length comparison below.
            if (!stream.isBlank()) {
                "$chunk$stream"
            } else if (stream.length < chunk.length) {
                // Reached only for blank input that is strictly shorter than the argument. For
                // example, input " " (length 1) with argument "ab" (length 2) returns "ab", and so
                // does input "" with the same argument.
                chunk
            } else {
                // Blank input at least as long as the argument is returned unchanged. For example,
                // "   " (three spaces) against "ab" returns the three spaces, and on a tie such as
                // "  " against "ab" the input also wins, because the test above uses strict
                // less-than.
                stream
            }
        }
        // Lists every station whose genre equals argument. Liked stations come first, and within
        // each liked group the most recently played station comes first. The result is always a
        // list, possibly empty, and never null.
        1 -> {
            // The ordering is by stored values. Rows (liked 1, played 100), (liked 0, played 500)
            // and (liked 1, played 300) come back as liked/300, liked/100, then unliked/500,
            // because isLiked is compared before lastPlayedAt.
            val statement = (input as SQLiteConnection).prepare("SELECT * FROM radio_stations WHERE genre = ? ORDER BY isLiked DESC, lastPlayedAt DESC")
            // The constructor argument is the only input to the WHERE clause. The connection
            // passed to invoke supplies nothing but the database.
            val genre = argument
            try {
                // A null genre is bound as SQL NULL. Because genre = NULL never evaluates to true
                // in SQL, this binding matches no rows and the loop below produces an empty list.
                if (genre == null) {
                    statement.bindNull(1)
                } else {
                    // Parameter indexes on the statement start at 1, matching the single ? in the
                    // SQL above.
                    statement.bindText(1, genre)
                }
                // All column positions are looked up by name once, before any row is stepped, so
                // the per-row loop reads by integer index only. Each lookup throws if the result
                // set has no column of that name. A renamed or dropped column therefore fails
                // here, before any rows are read, and the finally block still closes the
                // statement.
                val idColumn = getColumnIndexOrThrow(statement, "id")
                val nameColumn = getColumnIndexOrThrow(statement, "name")
                val streamUrlColumn = getColumnIndexOrThrow(statement, "streamUrl")
                val proxyHostColumn = getColumnIndexOrThrow(statement, "proxyHost")
                val proxyPortColumn = getColumnIndexOrThrow(statement, "proxyPort")
                val useProxyColumn = getColumnIndexOrThrow(statement, "useProxy")
                val proxyTypeColumn = getColumnIndexOrThrow(statement, "proxyType")
                val genreColumn = getColumnIndexOrThrow(statement, "genre")
                val coverArtUriColumn = getColumnIndexOrThrow(statement, "coverArtUri")
                val isPresetColumn = getColumnIndexOrThrow(statement, "isPreset")
                val addedTimestampColumn = getColumnIndexOrThrow(statement, "addedTimestamp")
                val isLikedColumn = getColumnIndexOrThrow(statement, "isLiked")
                val lastPlayedAtColumn = getColumnIndexOrThrow(statement, "lastPlayedAt")
                val displayOrderColumn = getColumnIndexOrThrow(statement, "displayOrder")
                val sourceColumn = getColumnIndexOrThrow(statement, "source")
                val radioBrowserUuidColumn = getColumnIndexOrThrow(statement, "radioBrowserUuid")
                val lastVerifiedColumn = getColumnIndexOrThrow(statement, "lastVerified")
                val cachedAtColumn = getColumnIndexOrThrow(statement, "cachedAt")
                val bitrateColumn = getColumnIndexOrThrow(statement, "bitrate")
                val codecColumn = getColumnIndexOrThrow(statement, "codec")
                val hlsHintColumn = getColumnIndexOrThrow(statement, "hlsHint")
                val codecHintColumn = getColumnIndexOrThrow(statement, "codecHint")
                val countryColumn = getColumnIndexOrThrow(statement, "country")
                val countryCodeColumn = getColumnIndexOrThrow(statement, "countryCode")
                val homepageColumn = getColumnIndexOrThrow(statement, "homepage")
                val customProxyProtocolColumn = getColumnIndexOrThrow(statement, "customProxyProtocol")
                val proxyUsernameColumn = getColumnIndexOrThrow(statement, "proxyUsername")
                val proxyPasswordColumn = getColumnIndexOrThrow(statement, "proxyPassword")
                val proxyAuthTypeColumn = getColumnIndexOrThrow(statement, "proxyAuthType")
                val proxyDnsResolutionColumn = getColumnIndexOrThrow(statement, "proxyDnsResolution")
                val proxyConnectionTimeoutColumn = getColumnIndexOrThrow(statement, "proxyConnectionTimeout")
                val proxyBypassLocalAddressesColumn = getColumnIndexOrThrow(statement, "proxyBypassLocalAddresses")
                // Rows are appended in the order SQLite returns them, so the list keeps the ORDER
                // BY from the query.
                val items = ArrayList<RadioStation>()
                // step advances to the next result row and returns false once the rows are
                // exhausted. It is called fresh for each row, so zero matching rows means the body
                // never runs.
                while (statement.step()) {
                    // Each row becomes one RadioStation read from 32 named columns. Seventeen text
                    // columns are checked with isNull first, so SQL NULL becomes Kotlin null
                    // rather than text. Five columns stay Long. Four are narrowed with toInt,
                    // which keeps the low 32 bits, so a stored 8080 reads as 8080. Six flags are
                    // true for any non-zero value, so a stored 2 reads as true, just as 1 does.
                    items.add(
                        RadioStation(
                            id = statement.getLong(idColumn),
                            name = if (statement.isNull(nameColumn)) null else statement.getText(nameColumn),
                            streamUrl = if (statement.isNull(streamUrlColumn)) null else statement.getText(streamUrlColumn),
                            proxyHost = if (statement.isNull(proxyHostColumn)) null else statement.getText(proxyHostColumn),
                            proxyPort = statement.getLong(proxyPortColumn).toInt(),
                            useProxy = statement.getLong(useProxyColumn).toInt() != 0,
                            proxyType = if (statement.isNull(proxyTypeColumn)) null else statement.getText(proxyTypeColumn),
                            genre = if (statement.isNull(genreColumn)) null else statement.getText(genreColumn),
                            coverArtUri = if (statement.isNull(coverArtUriColumn)) null else statement.getText(coverArtUriColumn),
                            isPreset = statement.getLong(isPresetColumn).toInt() != 0,
                            addedTimestamp = statement.getLong(addedTimestampColumn),
                            isLiked = statement.getLong(isLikedColumn).toInt() != 0,
                            lastPlayedAt = statement.getLong(lastPlayedAtColumn),
                            displayOrder = statement.getLong(displayOrderColumn).toInt(),
                            source = if (statement.isNull(sourceColumn)) null else statement.getText(sourceColumn),
                            radioBrowserUuid = if (statement.isNull(radioBrowserUuidColumn)) null else statement.getText(radioBrowserUuidColumn),
                            lastVerified = statement.getLong(lastVerifiedColumn),
                            cachedAt = statement.getLong(cachedAtColumn),
                            bitrate = statement.getLong(bitrateColumn).toInt(),
                            codec = if (statement.isNull(codecColumn)) null else statement.getText(codecColumn),
                            hlsHint = statement.getLong(hlsHintColumn).toInt() != 0,
                            codecHint = if (statement.isNull(codecHintColumn)) null else statement.getText(codecHintColumn),
                            country = if (statement.isNull(countryColumn)) null else statement.getText(countryColumn),
                            countryCode = if (statement.isNull(countryCodeColumn)) null else statement.getText(countryCodeColumn),
                            homepage = if (statement.isNull(homepageColumn)) null else statement.getText(homepageColumn),
                            customProxyProtocol = if (statement.isNull(customProxyProtocolColumn)) null else statement.getText(customProxyProtocolColumn),
                            proxyUsername = if (statement.isNull(proxyUsernameColumn)) null else statement.getText(proxyUsernameColumn),
                            proxyPassword = if (statement.isNull(proxyPasswordColumn)) null else statement.getText(proxyPasswordColumn),
                            proxyAuthType = if (statement.isNull(proxyAuthTypeColumn)) null else statement.getText(proxyAuthTypeColumn),
                            proxyDnsResolution = statement.getLong(proxyDnsResolutionColumn).toInt() != 0,
                            proxyConnectionTimeout = statement.getLong(proxyConnectionTimeoutColumn).toInt(),
                            proxyBypassLocalAddresses = statement.getLong(proxyBypassLocalAddressesColumn).toInt() != 0
                        )
                    )
                }
                // The populated list is the value of the try block, and therefore of this case,
                // after the finally block runs.
                items
            } finally {
                // Closing in finally releases the prepared statement on every path, including a
                // throw from a column lookup, a row read or the RadioStation constructor.
                // Returning from the try does not skip it.
                statement.close()
            }
        }
        // Looks up one station by its radioBrowserUuid. The result is the mapped RadioStation, or
        // null when no row matches.
        2 -> {
            // LIMIT 1 stops after the first match. With no ORDER BY, if several rows share the
            // same uuid, which one is returned is up to SQLite.
            val statement = (input as SQLiteConnection).prepare("SELECT * FROM radio_stations WHERE radioBrowserUuid = ? LIMIT 1")
            // The uuid comes from the constructor argument, and the connection passed to invoke
            // only selects the database.
            val uuid = argument
            try {
                // A null uuid binds SQL NULL. Since radioBrowserUuid = NULL is never true, this
                // case then returns null, the same result as an unknown uuid.
                if (uuid == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindText(1, uuid)
                }
                // The same 32 columns as the list queries are resolved by name up front. A schema
                // without any one of them throws here before any row is read.
                val idColumn = getColumnIndexOrThrow(statement, "id")
                val nameColumn = getColumnIndexOrThrow(statement, "name")
                val streamUrlColumn = getColumnIndexOrThrow(statement, "streamUrl")
                val proxyHostColumn = getColumnIndexOrThrow(statement, "proxyHost")
                val proxyPortColumn = getColumnIndexOrThrow(statement, "proxyPort")
                val useProxyColumn = getColumnIndexOrThrow(statement, "useProxy")
                val proxyTypeColumn = getColumnIndexOrThrow(statement, "proxyType")
                val genreColumn = getColumnIndexOrThrow(statement, "genre")
                val coverArtUriColumn = getColumnIndexOrThrow(statement, "coverArtUri")
                val isPresetColumn = getColumnIndexOrThrow(statement, "isPreset")
                val addedTimestampColumn = getColumnIndexOrThrow(statement, "addedTimestamp")
                val isLikedColumn = getColumnIndexOrThrow(statement, "isLiked")
                val lastPlayedAtColumn = getColumnIndexOrThrow(statement, "lastPlayedAt")
                val displayOrderColumn = getColumnIndexOrThrow(statement, "displayOrder")
                val sourceColumn = getColumnIndexOrThrow(statement, "source")
                val radioBrowserUuidColumn = getColumnIndexOrThrow(statement, "radioBrowserUuid")
                val lastVerifiedColumn = getColumnIndexOrThrow(statement, "lastVerified")
                val cachedAtColumn = getColumnIndexOrThrow(statement, "cachedAt")
                val bitrateColumn = getColumnIndexOrThrow(statement, "bitrate")
                val codecColumn = getColumnIndexOrThrow(statement, "codec")
                val hlsHintColumn = getColumnIndexOrThrow(statement, "hlsHint")
                val codecHintColumn = getColumnIndexOrThrow(statement, "codecHint")
                val countryColumn = getColumnIndexOrThrow(statement, "country")
                val countryCodeColumn = getColumnIndexOrThrow(statement, "countryCode")
                val homepageColumn = getColumnIndexOrThrow(statement, "homepage")
                val customProxyProtocolColumn = getColumnIndexOrThrow(statement, "customProxyProtocol")
                val proxyUsernameColumn = getColumnIndexOrThrow(statement, "proxyUsername")
                val proxyPasswordColumn = getColumnIndexOrThrow(statement, "proxyPassword")
                val proxyAuthTypeColumn = getColumnIndexOrThrow(statement, "proxyAuthType")
                val proxyDnsResolutionColumn = getColumnIndexOrThrow(statement, "proxyDnsResolution")
                val proxyConnectionTimeoutColumn = getColumnIndexOrThrow(statement, "proxyConnectionTimeout")
                val proxyBypassLocalAddressesColumn = getColumnIndexOrThrow(statement, "proxyBypassLocalAddresses")
                // step is called at most once here. True means a row is present and gets mapped,
                // and false means no match, which becomes null.
                val result = if (statement.step()) {
                    // The mapping rules are the same as in the list queries: nullable text through
                    // isNull, flags as non-zero tests, and four fields narrowed to Int.
                    RadioStation(
                        id = statement.getLong(idColumn),
                        name = if (statement.isNull(nameColumn)) null else statement.getText(nameColumn),
                        streamUrl = if (statement.isNull(streamUrlColumn)) null else statement.getText(streamUrlColumn),
                        proxyHost = if (statement.isNull(proxyHostColumn)) null else statement.getText(proxyHostColumn),
                        proxyPort = statement.getLong(proxyPortColumn).toInt(),
                        useProxy = statement.getLong(useProxyColumn).toInt() != 0,
                        proxyType = if (statement.isNull(proxyTypeColumn)) null else statement.getText(proxyTypeColumn),
                        genre = if (statement.isNull(genreColumn)) null else statement.getText(genreColumn),
                        coverArtUri = if (statement.isNull(coverArtUriColumn)) null else statement.getText(coverArtUriColumn),
                        isPreset = statement.getLong(isPresetColumn).toInt() != 0,
                        addedTimestamp = statement.getLong(addedTimestampColumn),
                        isLiked = statement.getLong(isLikedColumn).toInt() != 0,
                        lastPlayedAt = statement.getLong(lastPlayedAtColumn),
                        displayOrder = statement.getLong(displayOrderColumn).toInt(),
                        source = if (statement.isNull(sourceColumn)) null else statement.getText(sourceColumn),
                        radioBrowserUuid = if (statement.isNull(radioBrowserUuidColumn)) null else statement.getText(radioBrowserUuidColumn),
                        lastVerified = statement.getLong(lastVerifiedColumn),
                        cachedAt = statement.getLong(cachedAtColumn),
                        bitrate = statement.getLong(bitrateColumn).toInt(),
                        codec = if (statement.isNull(codecColumn)) null else statement.getText(codecColumn),
                        hlsHint = statement.getLong(hlsHintColumn).toInt() != 0,
                        codecHint = if (statement.isNull(codecHintColumn)) null else statement.getText(codecHintColumn),
                        country = if (statement.isNull(countryColumn)) null else statement.getText(countryColumn),
                        countryCode = if (statement.isNull(countryCodeColumn)) null else statement.getText(countryCodeColumn),
                        homepage = if (statement.isNull(homepageColumn)) null else statement.getText(homepageColumn),
                        customProxyProtocol = if (statement.isNull(customProxyProtocolColumn)) null else statement.getText(customProxyProtocolColumn),
                        proxyUsername = if (statement.isNull(proxyUsernameColumn)) null else statement.getText(proxyUsernameColumn),
                        proxyPassword = if (statement.isNull(proxyPasswordColumn)) null else statement.getText(proxyPasswordColumn),
                        proxyAuthType = if (statement.isNull(proxyAuthTypeColumn)) null else statement.getText(proxyAuthTypeColumn),
                        proxyDnsResolution = statement.getLong(proxyDnsResolutionColumn).toInt() != 0,
                        proxyConnectionTimeout = statement.getLong(proxyConnectionTimeoutColumn).toInt(),
                        proxyBypassLocalAddresses = statement.getLong(proxyBypassLocalAddressesColumn).toInt() != 0
                    )
                } else {
                    // A missing match is not an error; the caller must handle the null rather than
                    // catch an exception.
                    null
                }
                // The result is captured in a val before the finally block closes the statement,
                // so the returned RadioStation holds plain values and no longer reads from the
                // statement.
                result
            } finally {
                // Runs on both the found and not-found paths, and on any exception from binding or
                // reading.
                statement.close()
            }
        }
        // Looks up one station by exact stream URL text. It returns the RadioStation or null, and
        // otherwise works like the uuid lookup in case 2.
        3 -> {
            // The comparison is the SQL = operator on the stored text, so a URL that differs only
            // in letter case or a trailing slash would match only under whatever collation the
            // column carries.
            val statement = (input as SQLiteConnection).prepare("SELECT * FROM radio_stations WHERE streamUrl = ? LIMIT 1")
            val streamUrl = argument
            try {
                // A null URL binds SQL NULL, which matches nothing and yields null.
                if (streamUrl == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindText(1, streamUrl)
                }
                // Column positions are resolved by name, so the order of columns in the table does
                // not affect the mapping below.
                val idColumn = getColumnIndexOrThrow(statement, "id")
                val nameColumn = getColumnIndexOrThrow(statement, "name")
                val streamUrlColumn = getColumnIndexOrThrow(statement, "streamUrl")
                val proxyHostColumn = getColumnIndexOrThrow(statement, "proxyHost")
                val proxyPortColumn = getColumnIndexOrThrow(statement, "proxyPort")
                val useProxyColumn = getColumnIndexOrThrow(statement, "useProxy")
                val proxyTypeColumn = getColumnIndexOrThrow(statement, "proxyType")
                val genreColumn = getColumnIndexOrThrow(statement, "genre")
                val coverArtUriColumn = getColumnIndexOrThrow(statement, "coverArtUri")
                val isPresetColumn = getColumnIndexOrThrow(statement, "isPreset")
                val addedTimestampColumn = getColumnIndexOrThrow(statement, "addedTimestamp")
                val isLikedColumn = getColumnIndexOrThrow(statement, "isLiked")
                val lastPlayedAtColumn = getColumnIndexOrThrow(statement, "lastPlayedAt")
                val displayOrderColumn = getColumnIndexOrThrow(statement, "displayOrder")
                val sourceColumn = getColumnIndexOrThrow(statement, "source")
                val radioBrowserUuidColumn = getColumnIndexOrThrow(statement, "radioBrowserUuid")
                val lastVerifiedColumn = getColumnIndexOrThrow(statement, "lastVerified")
                val cachedAtColumn = getColumnIndexOrThrow(statement, "cachedAt")
                val bitrateColumn = getColumnIndexOrThrow(statement, "bitrate")
                val codecColumn = getColumnIndexOrThrow(statement, "codec")
                val hlsHintColumn = getColumnIndexOrThrow(statement, "hlsHint")
                val codecHintColumn = getColumnIndexOrThrow(statement, "codecHint")
                val countryColumn = getColumnIndexOrThrow(statement, "country")
                val countryCodeColumn = getColumnIndexOrThrow(statement, "countryCode")
                val homepageColumn = getColumnIndexOrThrow(statement, "homepage")
                val customProxyProtocolColumn = getColumnIndexOrThrow(statement, "customProxyProtocol")
                val proxyUsernameColumn = getColumnIndexOrThrow(statement, "proxyUsername")
                val proxyPasswordColumn = getColumnIndexOrThrow(statement, "proxyPassword")
                val proxyAuthTypeColumn = getColumnIndexOrThrow(statement, "proxyAuthType")
                val proxyDnsResolutionColumn = getColumnIndexOrThrow(statement, "proxyDnsResolution")
                val proxyConnectionTimeoutColumn = getColumnIndexOrThrow(statement, "proxyConnectionTimeout")
                val proxyBypassLocalAddressesColumn = getColumnIndexOrThrow(statement, "proxyBypassLocalAddresses")
                // At most one row is read. LIMIT 1 means a second step would always return false,
                // so none is attempted.
                val result = if (statement.step()) {
                    RadioStation(
                        id = statement.getLong(idColumn),
                        name = if (statement.isNull(nameColumn)) null else statement.getText(nameColumn),
                        streamUrl = if (statement.isNull(streamUrlColumn)) null else statement.getText(streamUrlColumn),
                        proxyHost = if (statement.isNull(proxyHostColumn)) null else statement.getText(proxyHostColumn),
                        proxyPort = statement.getLong(proxyPortColumn).toInt(),
                        useProxy = statement.getLong(useProxyColumn).toInt() != 0,
                        proxyType = if (statement.isNull(proxyTypeColumn)) null else statement.getText(proxyTypeColumn),
                        genre = if (statement.isNull(genreColumn)) null else statement.getText(genreColumn),
                        coverArtUri = if (statement.isNull(coverArtUriColumn)) null else statement.getText(coverArtUriColumn),
                        isPreset = statement.getLong(isPresetColumn).toInt() != 0,
                        addedTimestamp = statement.getLong(addedTimestampColumn),
                        isLiked = statement.getLong(isLikedColumn).toInt() != 0,
                        lastPlayedAt = statement.getLong(lastPlayedAtColumn),
                        displayOrder = statement.getLong(displayOrderColumn).toInt(),
                        source = if (statement.isNull(sourceColumn)) null else statement.getText(sourceColumn),
                        radioBrowserUuid = if (statement.isNull(radioBrowserUuidColumn)) null else statement.getText(radioBrowserUuidColumn),
                        lastVerified = statement.getLong(lastVerifiedColumn),
                        cachedAt = statement.getLong(cachedAtColumn),
                        bitrate = statement.getLong(bitrateColumn).toInt(),
                        codec = if (statement.isNull(codecColumn)) null else statement.getText(codecColumn),
                        hlsHint = statement.getLong(hlsHintColumn).toInt() != 0,
                        codecHint = if (statement.isNull(codecHintColumn)) null else statement.getText(codecHintColumn),
                        country = if (statement.isNull(countryColumn)) null else statement.getText(countryColumn),
                        countryCode = if (statement.isNull(countryCodeColumn)) null else statement.getText(countryCodeColumn),
                        homepage = if (statement.isNull(homepageColumn)) null else statement.getText(homepageColumn),
                        customProxyProtocol = if (statement.isNull(customProxyProtocolColumn)) null else statement.getText(customProxyProtocolColumn),
                        proxyUsername = if (statement.isNull(proxyUsernameColumn)) null else statement.getText(proxyUsernameColumn),
                        proxyPassword = if (statement.isNull(proxyPasswordColumn)) null else statement.getText(proxyPasswordColumn),
                        proxyAuthType = if (statement.isNull(proxyAuthTypeColumn)) null else statement.getText(proxyAuthTypeColumn),
                        proxyDnsResolution = statement.getLong(proxyDnsResolutionColumn).toInt() != 0,
                        proxyConnectionTimeout = statement.getLong(proxyConnectionTimeoutColumn).toInt(),
                        proxyBypassLocalAddresses = statement.getLong(proxyBypassLocalAddressesColumn).toInt() != 0
                    )
                } else {
                    // Also reached when the argument was null, since that binding matches no row.
                    null
                }
                result
            } finally {
                // Releases the statement whether a station was found, not found, or a read threw.
                statement.close()
            }
        }
        // Lists only the liked stations of one genre, sorted by name ascending. The list is empty
        // when the genre has no liked station or the argument is null.
        4 -> {
            // The filter requires isLiked to equal exactly 1, while the mapping below treats any
            // non-zero value as liked. Only rows storing 1 are returned. In ascending order,
            // SQLite places NULL names before all text.
            val statement = (input as SQLiteConnection).prepare("SELECT * FROM radio_stations WHERE genre = ? AND isLiked = 1 ORDER BY name ASC")
            val genre = argument
            try {
                // Null binds SQL NULL, and genre = NULL matches nothing, so the list stays empty.
                if (genre == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindText(1, genre)
                }
                // Lookups by name throw at once if the schema lacks a column, before stepping
                // begins.
                val idColumn = getColumnIndexOrThrow(statement, "id")
                val nameColumn = getColumnIndexOrThrow(statement, "name")
                val streamUrlColumn = getColumnIndexOrThrow(statement, "streamUrl")
                val proxyHostColumn = getColumnIndexOrThrow(statement, "proxyHost")
                val proxyPortColumn = getColumnIndexOrThrow(statement, "proxyPort")
                val useProxyColumn = getColumnIndexOrThrow(statement, "useProxy")
                val proxyTypeColumn = getColumnIndexOrThrow(statement, "proxyType")
                val genreColumn = getColumnIndexOrThrow(statement, "genre")
                val coverArtUriColumn = getColumnIndexOrThrow(statement, "coverArtUri")
                val isPresetColumn = getColumnIndexOrThrow(statement, "isPreset")
                val addedTimestampColumn = getColumnIndexOrThrow(statement, "addedTimestamp")
                val isLikedColumn = getColumnIndexOrThrow(statement, "isLiked")
                val lastPlayedAtColumn = getColumnIndexOrThrow(statement, "lastPlayedAt")
                val displayOrderColumn = getColumnIndexOrThrow(statement, "displayOrder")
                val sourceColumn = getColumnIndexOrThrow(statement, "source")
                val radioBrowserUuidColumn = getColumnIndexOrThrow(statement, "radioBrowserUuid")
                val lastVerifiedColumn = getColumnIndexOrThrow(statement, "lastVerified")
                val cachedAtColumn = getColumnIndexOrThrow(statement, "cachedAt")
                val bitrateColumn = getColumnIndexOrThrow(statement, "bitrate")
                val codecColumn = getColumnIndexOrThrow(statement, "codec")
                val hlsHintColumn = getColumnIndexOrThrow(statement, "hlsHint")
                val codecHintColumn = getColumnIndexOrThrow(statement, "codecHint")
                val countryColumn = getColumnIndexOrThrow(statement, "country")
                val countryCodeColumn = getColumnIndexOrThrow(statement, "countryCode")
                val homepageColumn = getColumnIndexOrThrow(statement, "homepage")
                val customProxyProtocolColumn = getColumnIndexOrThrow(statement, "customProxyProtocol")
                val proxyUsernameColumn = getColumnIndexOrThrow(statement, "proxyUsername")
                val proxyPasswordColumn = getColumnIndexOrThrow(statement, "proxyPassword")
                val proxyAuthTypeColumn = getColumnIndexOrThrow(statement, "proxyAuthType")
                val proxyDnsResolutionColumn = getColumnIndexOrThrow(statement, "proxyDnsResolution")
                val proxyConnectionTimeoutColumn = getColumnIndexOrThrow(statement, "proxyConnectionTimeout")
                val proxyBypassLocalAddressesColumn = getColumnIndexOrThrow(statement, "proxyBypassLocalAddresses")
                // Collects the mapped rows in name order as the query returns them.
                val items = ArrayList<RadioStation>()
                // Each successful step leaves one row readable. After the last row, step returns
                // false and the loop ends.
                while (statement.step()) {
                    // Because of the WHERE clause, every station added here reads isLiked as true.
                    items.add(
                        RadioStation(
                            id = statement.getLong(idColumn),
                            name = if (statement.isNull(nameColumn)) null else statement.getText(nameColumn),
                            streamUrl = if (statement.isNull(streamUrlColumn)) null else statement.getText(streamUrlColumn),
                            proxyHost = if (statement.isNull(proxyHostColumn)) null else statement.getText(proxyHostColumn),
                            proxyPort = statement.getLong(proxyPortColumn).toInt(),
                            useProxy = statement.getLong(useProxyColumn).toInt() != 0,
                            proxyType = if (statement.isNull(proxyTypeColumn)) null else statement.getText(proxyTypeColumn),
                            genre = if (statement.isNull(genreColumn)) null else statement.getText(genreColumn),
                            coverArtUri = if (statement.isNull(coverArtUriColumn)) null else statement.getText(coverArtUriColumn),
                            isPreset = statement.getLong(isPresetColumn).toInt() != 0,
                            addedTimestamp = statement.getLong(addedTimestampColumn),
                            isLiked = statement.getLong(isLikedColumn).toInt() != 0,
                            lastPlayedAt = statement.getLong(lastPlayedAtColumn),
                            displayOrder = statement.getLong(displayOrderColumn).toInt(),
                            source = if (statement.isNull(sourceColumn)) null else statement.getText(sourceColumn),
                            radioBrowserUuid = if (statement.isNull(radioBrowserUuidColumn)) null else statement.getText(radioBrowserUuidColumn),
                            lastVerified = statement.getLong(lastVerifiedColumn),
                            cachedAt = statement.getLong(cachedAtColumn),
                            bitrate = statement.getLong(bitrateColumn).toInt(),
                            codec = if (statement.isNull(codecColumn)) null else statement.getText(codecColumn),
                            hlsHint = statement.getLong(hlsHintColumn).toInt() != 0,
                            codecHint = if (statement.isNull(codecHintColumn)) null else statement.getText(codecHintColumn),
                            country = if (statement.isNull(countryColumn)) null else statement.getText(countryColumn),
                            countryCode = if (statement.isNull(countryCodeColumn)) null else statement.getText(countryCodeColumn),
                            homepage = if (statement.isNull(homepageColumn)) null else statement.getText(homepageColumn),
                            customProxyProtocol = if (statement.isNull(customProxyProtocolColumn)) null else statement.getText(customProxyProtocolColumn),
                            proxyUsername = if (statement.isNull(proxyUsernameColumn)) null else statement.getText(proxyUsernameColumn),
                            proxyPassword = if (statement.isNull(proxyPasswordColumn)) null else statement.getText(proxyPasswordColumn),
                            proxyAuthType = if (statement.isNull(proxyAuthTypeColumn)) null else statement.getText(proxyAuthTypeColumn),
                            proxyDnsResolution = statement.getLong(proxyDnsResolutionColumn).toInt() != 0,
                            proxyConnectionTimeout = statement.getLong(proxyConnectionTimeoutColumn).toInt(),
                            proxyBypassLocalAddresses = statement.getLong(proxyBypassLocalAddressesColumn).toInt() != 0
                        )
                    )
                }
                // An empty list, not null, is returned when nothing matches.
                items
            } finally {
                // Guarantees the statement is closed even if mapping one row throws partway
                // through the list.
                statement.close()
            }
        }
        // Runs the same SQL, binding and row mapping as case 1. Both indexes therefore return the
        // same list for the same argument and data: liked first, then most recently played.
        5 -> {
            // Ordering by isLiked DESC and then lastPlayedAt DESC means that, within the liked
            // group and within the unliked group, a larger lastPlayedAt comes first.
            val statement = (input as SQLiteConnection).prepare("SELECT * FROM radio_stations WHERE genre = ? ORDER BY isLiked DESC, lastPlayedAt DESC")
            val genre = argument
            try {
                // A null genre binds NULL and yields an empty list, as in case 1.
                if (genre == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindText(1, genre)
                }
                // Each name lookup throws when the column is absent from the result set.
                val idColumn = getColumnIndexOrThrow(statement, "id")
                val nameColumn = getColumnIndexOrThrow(statement, "name")
                val streamUrlColumn = getColumnIndexOrThrow(statement, "streamUrl")
                val proxyHostColumn = getColumnIndexOrThrow(statement, "proxyHost")
                val proxyPortColumn = getColumnIndexOrThrow(statement, "proxyPort")
                val useProxyColumn = getColumnIndexOrThrow(statement, "useProxy")
                val proxyTypeColumn = getColumnIndexOrThrow(statement, "proxyType")
                val genreColumn = getColumnIndexOrThrow(statement, "genre")
                val coverArtUriColumn = getColumnIndexOrThrow(statement, "coverArtUri")
                val isPresetColumn = getColumnIndexOrThrow(statement, "isPreset")
                val addedTimestampColumn = getColumnIndexOrThrow(statement, "addedTimestamp")
                val isLikedColumn = getColumnIndexOrThrow(statement, "isLiked")
                val lastPlayedAtColumn = getColumnIndexOrThrow(statement, "lastPlayedAt")
                val displayOrderColumn = getColumnIndexOrThrow(statement, "displayOrder")
                val sourceColumn = getColumnIndexOrThrow(statement, "source")
                val radioBrowserUuidColumn = getColumnIndexOrThrow(statement, "radioBrowserUuid")
                val lastVerifiedColumn = getColumnIndexOrThrow(statement, "lastVerified")
                val cachedAtColumn = getColumnIndexOrThrow(statement, "cachedAt")
                val bitrateColumn = getColumnIndexOrThrow(statement, "bitrate")
                val codecColumn = getColumnIndexOrThrow(statement, "codec")
                val hlsHintColumn = getColumnIndexOrThrow(statement, "hlsHint")
                val codecHintColumn = getColumnIndexOrThrow(statement, "codecHint")
                val countryColumn = getColumnIndexOrThrow(statement, "country")
                val countryCodeColumn = getColumnIndexOrThrow(statement, "countryCode")
                val homepageColumn = getColumnIndexOrThrow(statement, "homepage")
                val customProxyProtocolColumn = getColumnIndexOrThrow(statement, "customProxyProtocol")
                val proxyUsernameColumn = getColumnIndexOrThrow(statement, "proxyUsername")
                val proxyPasswordColumn = getColumnIndexOrThrow(statement, "proxyPassword")
                val proxyAuthTypeColumn = getColumnIndexOrThrow(statement, "proxyAuthType")
                val proxyDnsResolutionColumn = getColumnIndexOrThrow(statement, "proxyDnsResolution")
                val proxyConnectionTimeoutColumn = getColumnIndexOrThrow(statement, "proxyConnectionTimeout")
                val proxyBypassLocalAddressesColumn = getColumnIndexOrThrow(statement, "proxyBypassLocalAddresses")
                // The list grows in query order, one RadioStation per stepped row.
                val items = ArrayList<RadioStation>()
                // The loop ends the first time step reports no further row.
                while (statement.step()) {
                    items.add(
                        RadioStation(
                            id = statement.getLong(idColumn),
                            name = if (statement.isNull(nameColumn)) null else statement.getText(nameColumn),
                            streamUrl = if (statement.isNull(streamUrlColumn)) null else statement.getText(streamUrlColumn),
                            proxyHost = if (statement.isNull(proxyHostColumn)) null else statement.getText(proxyHostColumn),
                            proxyPort = statement.getLong(proxyPortColumn).toInt(),
                            useProxy = statement.getLong(useProxyColumn).toInt() != 0,
                            proxyType = if (statement.isNull(proxyTypeColumn)) null else statement.getText(proxyTypeColumn),
                            genre = if (statement.isNull(genreColumn)) null else statement.getText(genreColumn),
                            coverArtUri = if (statement.isNull(coverArtUriColumn)) null else statement.getText(coverArtUriColumn),
                            isPreset = statement.getLong(isPresetColumn).toInt() != 0,
                            addedTimestamp = statement.getLong(addedTimestampColumn),
                            isLiked = statement.getLong(isLikedColumn).toInt() != 0,
                            lastPlayedAt = statement.getLong(lastPlayedAtColumn),
                            displayOrder = statement.getLong(displayOrderColumn).toInt(),
                            source = if (statement.isNull(sourceColumn)) null else statement.getText(sourceColumn),
                            radioBrowserUuid = if (statement.isNull(radioBrowserUuidColumn)) null else statement.getText(radioBrowserUuidColumn),
                            lastVerified = statement.getLong(lastVerifiedColumn),
                            cachedAt = statement.getLong(cachedAtColumn),
                            bitrate = statement.getLong(bitrateColumn).toInt(),
                            codec = if (statement.isNull(codecColumn)) null else statement.getText(codecColumn),
                            hlsHint = statement.getLong(hlsHintColumn).toInt() != 0,
                            codecHint = if (statement.isNull(codecHintColumn)) null else statement.getText(codecHintColumn),
                            country = if (statement.isNull(countryColumn)) null else statement.getText(countryColumn),
                            countryCode = if (statement.isNull(countryCodeColumn)) null else statement.getText(countryCodeColumn),
                            homepage = if (statement.isNull(homepageColumn)) null else statement.getText(homepageColumn),
                            customProxyProtocol = if (statement.isNull(customProxyProtocolColumn)) null else statement.getText(customProxyProtocolColumn),
                            proxyUsername = if (statement.isNull(proxyUsernameColumn)) null else statement.getText(proxyUsernameColumn),
                            proxyPassword = if (statement.isNull(proxyPasswordColumn)) null else statement.getText(proxyPasswordColumn),
                            proxyAuthType = if (statement.isNull(proxyAuthTypeColumn)) null else statement.getText(proxyAuthTypeColumn),
                            proxyDnsResolution = statement.getLong(proxyDnsResolutionColumn).toInt() != 0,
                            proxyConnectionTimeout = statement.getLong(proxyConnectionTimeoutColumn).toInt(),
                            proxyBypassLocalAddresses = statement.getLong(proxyBypassLocalAddressesColumn).toInt() != 0
                        )
                    )
                }
                // Always a list, empty when no row matched.
                items
            } finally {
                // Closes the statement on success and on any exception.
                statement.close()
            }
        }
        // Counts browse_history rows whose radioBrowserUuid equals argument and returns the count
        // as an Int.
        6 -> {
            // An aggregate COUNT(*) with no GROUP BY always produces exactly one row holding a
            // non-negative integer, even when nothing matches, so a count of 0 means no history
            // rows.
            val statement = (input as SQLiteConnection).prepare("SELECT COUNT(*) FROM browse_history WHERE radioBrowserUuid = ?")
            val uuid = argument
            try {
                // A null uuid binds NULL, which no row equals, so the count comes back as 0 rather
                // than null.
                if (uuid == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindText(1, uuid)
                }
                // Reads column 0, the only column of the COUNT result. The null branches protect
                // against an absent row or a NULL value, which this aggregate does not produce.
                val value = if (statement.step()) {
                    // The Long count is narrowed with toInt. For example, 3 matching rows give Int
                    // 3.
                    if (statement.isNull(0)) null else statement.getLong(0).toInt()
                } else {
                    null
                }
                // Returned boxed as Any?, so callers cast to Int or Int?.
                value
            } finally {
                // The statement is closed whether the count was read or an exception was raised.
                statement.close()
            }
        }
        // Lists one genre's stations with liked first, then presets, then the earliest added. For
        // example, rows A (liked 0, preset 1, added 10), B (liked 1, preset 0, added 50), C (liked
        // 1, preset 1, added 90) and D (liked 0, preset 1, added 5) come back as C, B, D, A.
        7 -> {
            // Three sort keys are applied in order: isLiked only breaks ties in genre membership,
            // isPreset only breaks ties in isLiked, and addedTimestamp only breaks ties in both.
            val statement = (input as SQLiteConnection).prepare("SELECT * FROM radio_stations WHERE genre = ? ORDER BY isLiked DESC, isPreset DESC, addedTimestamp ASC")
            val genre = argument
            try {
                // A null genre gives an empty list, because genre = NULL is never true.
                if (genre == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindText(1, genre)
                }
                // Positions come from the column names, so later reads do not depend on how the
                // table declares its columns.
                val idColumn = getColumnIndexOrThrow(statement, "id")
                val nameColumn = getColumnIndexOrThrow(statement, "name")
                val streamUrlColumn = getColumnIndexOrThrow(statement, "streamUrl")
                val proxyHostColumn = getColumnIndexOrThrow(statement, "proxyHost")
                val proxyPortColumn = getColumnIndexOrThrow(statement, "proxyPort")
                val useProxyColumn = getColumnIndexOrThrow(statement, "useProxy")
                val proxyTypeColumn = getColumnIndexOrThrow(statement, "proxyType")
                val genreColumn = getColumnIndexOrThrow(statement, "genre")
                val coverArtUriColumn = getColumnIndexOrThrow(statement, "coverArtUri")
                val isPresetColumn = getColumnIndexOrThrow(statement, "isPreset")
                val addedTimestampColumn = getColumnIndexOrThrow(statement, "addedTimestamp")
                val isLikedColumn = getColumnIndexOrThrow(statement, "isLiked")
                val lastPlayedAtColumn = getColumnIndexOrThrow(statement, "lastPlayedAt")
                val displayOrderColumn = getColumnIndexOrThrow(statement, "displayOrder")
                val sourceColumn = getColumnIndexOrThrow(statement, "source")
                val radioBrowserUuidColumn = getColumnIndexOrThrow(statement, "radioBrowserUuid")
                val lastVerifiedColumn = getColumnIndexOrThrow(statement, "lastVerified")
                val cachedAtColumn = getColumnIndexOrThrow(statement, "cachedAt")
                val bitrateColumn = getColumnIndexOrThrow(statement, "bitrate")
                val codecColumn = getColumnIndexOrThrow(statement, "codec")
                val hlsHintColumn = getColumnIndexOrThrow(statement, "hlsHint")
                val codecHintColumn = getColumnIndexOrThrow(statement, "codecHint")
                val countryColumn = getColumnIndexOrThrow(statement, "country")
                val countryCodeColumn = getColumnIndexOrThrow(statement, "countryCode")
                val homepageColumn = getColumnIndexOrThrow(statement, "homepage")
                val customProxyProtocolColumn = getColumnIndexOrThrow(statement, "customProxyProtocol")
                val proxyUsernameColumn = getColumnIndexOrThrow(statement, "proxyUsername")
                val proxyPasswordColumn = getColumnIndexOrThrow(statement, "proxyPassword")
                val proxyAuthTypeColumn = getColumnIndexOrThrow(statement, "proxyAuthType")
                val proxyDnsResolutionColumn = getColumnIndexOrThrow(statement, "proxyDnsResolution")
                val proxyConnectionTimeoutColumn = getColumnIndexOrThrow(statement, "proxyConnectionTimeout")
                val proxyBypassLocalAddressesColumn = getColumnIndexOrThrow(statement, "proxyBypassLocalAddresses")
                // Holds stations in the three-key order produced by the query.
                val items = ArrayList<RadioStation>()
                // Each step makes one row readable until none remain.
                while (statement.step()) {
                    items.add(
                        RadioStation(
                            id = statement.getLong(idColumn),
                            name = if (statement.isNull(nameColumn)) null else statement.getText(nameColumn),
                            streamUrl = if (statement.isNull(streamUrlColumn)) null else statement.getText(streamUrlColumn),
                            proxyHost = if (statement.isNull(proxyHostColumn)) null else statement.getText(proxyHostColumn),
                            proxyPort = statement.getLong(proxyPortColumn).toInt(),
                            useProxy = statement.getLong(useProxyColumn).toInt() != 0,
                            proxyType = if (statement.isNull(proxyTypeColumn)) null else statement.getText(proxyTypeColumn),
                            genre = if (statement.isNull(genreColumn)) null else statement.getText(genreColumn),
                            coverArtUri = if (statement.isNull(coverArtUriColumn)) null else statement.getText(coverArtUriColumn),
                            isPreset = statement.getLong(isPresetColumn).toInt() != 0,
                            addedTimestamp = statement.getLong(addedTimestampColumn),
                            isLiked = statement.getLong(isLikedColumn).toInt() != 0,
                            lastPlayedAt = statement.getLong(lastPlayedAtColumn),
                            displayOrder = statement.getLong(displayOrderColumn).toInt(),
                            source = if (statement.isNull(sourceColumn)) null else statement.getText(sourceColumn),
                            radioBrowserUuid = if (statement.isNull(radioBrowserUuidColumn)) null else statement.getText(radioBrowserUuidColumn),
                            lastVerified = statement.getLong(lastVerifiedColumn),
                            cachedAt = statement.getLong(cachedAtColumn),
                            bitrate = statement.getLong(bitrateColumn).toInt(),
                            codec = if (statement.isNull(codecColumn)) null else statement.getText(codecColumn),
                            hlsHint = statement.getLong(hlsHintColumn).toInt() != 0,
                            codecHint = if (statement.isNull(codecHintColumn)) null else statement.getText(codecHintColumn),
                            country = if (statement.isNull(countryColumn)) null else statement.getText(countryColumn),
                            countryCode = if (statement.isNull(countryCodeColumn)) null else statement.getText(countryCodeColumn),
                            homepage = if (statement.isNull(homepageColumn)) null else statement.getText(homepageColumn),
                            customProxyProtocol = if (statement.isNull(customProxyProtocolColumn)) null else statement.getText(customProxyProtocolColumn),
                            proxyUsername = if (statement.isNull(proxyUsernameColumn)) null else statement.getText(proxyUsernameColumn),
                            proxyPassword = if (statement.isNull(proxyPasswordColumn)) null else statement.getText(proxyPasswordColumn),
                            proxyAuthType = if (statement.isNull(proxyAuthTypeColumn)) null else statement.getText(proxyAuthTypeColumn),
                            proxyDnsResolution = statement.getLong(proxyDnsResolutionColumn).toInt() != 0,
                            proxyConnectionTimeout = statement.getLong(proxyConnectionTimeoutColumn).toInt(),
                            proxyBypassLocalAddresses = statement.getLong(proxyBypassLocalAddressesColumn).toInt() != 0
                        )
                    )
                }
                // Returned even when empty.
                items
            } finally {
                // The statement is always closed, including after an exception from a row read.
                statement.close()
            }
        }
        // Lists one genre's stations with liked first and then alphabetical by name within each
        // group. For example, liked "Zeta", unliked "Alpha" and liked "Beta" come back as Beta,
        // Zeta, Alpha.
        8 -> {
            // Liked status outranks the name, so an unliked station never appears before a liked
            // one, whatever its name.
            val statement = (input as SQLiteConnection).prepare("SELECT * FROM radio_stations WHERE genre = ? ORDER BY isLiked DESC, name ASC")
            val genre = argument
            try {
                // A null genre matches no row, and the list stays empty.
                if (genre == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindText(1, genre)
                }
                // A missing column throws here, before any rows are read.
                val idColumn = getColumnIndexOrThrow(statement, "id")
                val nameColumn = getColumnIndexOrThrow(statement, "name")
                val streamUrlColumn = getColumnIndexOrThrow(statement, "streamUrl")
                val proxyHostColumn = getColumnIndexOrThrow(statement, "proxyHost")
                val proxyPortColumn = getColumnIndexOrThrow(statement, "proxyPort")
                val useProxyColumn = getColumnIndexOrThrow(statement, "useProxy")
                val proxyTypeColumn = getColumnIndexOrThrow(statement, "proxyType")
                val genreColumn = getColumnIndexOrThrow(statement, "genre")
                val coverArtUriColumn = getColumnIndexOrThrow(statement, "coverArtUri")
                val isPresetColumn = getColumnIndexOrThrow(statement, "isPreset")
                val addedTimestampColumn = getColumnIndexOrThrow(statement, "addedTimestamp")
                val isLikedColumn = getColumnIndexOrThrow(statement, "isLiked")
                val lastPlayedAtColumn = getColumnIndexOrThrow(statement, "lastPlayedAt")
                val displayOrderColumn = getColumnIndexOrThrow(statement, "displayOrder")
                val sourceColumn = getColumnIndexOrThrow(statement, "source")
                val radioBrowserUuidColumn = getColumnIndexOrThrow(statement, "radioBrowserUuid")
                val lastVerifiedColumn = getColumnIndexOrThrow(statement, "lastVerified")
                val cachedAtColumn = getColumnIndexOrThrow(statement, "cachedAt")
                val bitrateColumn = getColumnIndexOrThrow(statement, "bitrate")
                val codecColumn = getColumnIndexOrThrow(statement, "codec")
                val hlsHintColumn = getColumnIndexOrThrow(statement, "hlsHint")
                val codecHintColumn = getColumnIndexOrThrow(statement, "codecHint")
                val countryColumn = getColumnIndexOrThrow(statement, "country")
                val countryCodeColumn = getColumnIndexOrThrow(statement, "countryCode")
                val homepageColumn = getColumnIndexOrThrow(statement, "homepage")
                val customProxyProtocolColumn = getColumnIndexOrThrow(statement, "customProxyProtocol")
                val proxyUsernameColumn = getColumnIndexOrThrow(statement, "proxyUsername")
                val proxyPasswordColumn = getColumnIndexOrThrow(statement, "proxyPassword")
                val proxyAuthTypeColumn = getColumnIndexOrThrow(statement, "proxyAuthType")
                val proxyDnsResolutionColumn = getColumnIndexOrThrow(statement, "proxyDnsResolution")
                val proxyConnectionTimeoutColumn = getColumnIndexOrThrow(statement, "proxyConnectionTimeout")
                val proxyBypassLocalAddressesColumn = getColumnIndexOrThrow(statement, "proxyBypassLocalAddresses")
                // The list keeps liked-then-name order from the query.
                val items = ArrayList<RadioStation>()
                // Stepping continues until step reports that no rows remain.
                while (statement.step()) {
                    items.add(
                        RadioStation(
                            id = statement.getLong(idColumn),
                            name = if (statement.isNull(nameColumn)) null else statement.getText(nameColumn),
                            streamUrl = if (statement.isNull(streamUrlColumn)) null else statement.getText(streamUrlColumn),
                            proxyHost = if (statement.isNull(proxyHostColumn)) null else statement.getText(proxyHostColumn),
                            proxyPort = statement.getLong(proxyPortColumn).toInt(),
                            useProxy = statement.getLong(useProxyColumn).toInt() != 0,
                            proxyType = if (statement.isNull(proxyTypeColumn)) null else statement.getText(proxyTypeColumn),
                            genre = if (statement.isNull(genreColumn)) null else statement.getText(genreColumn),
                            coverArtUri = if (statement.isNull(coverArtUriColumn)) null else statement.getText(coverArtUriColumn),
                            isPreset = statement.getLong(isPresetColumn).toInt() != 0,
                            addedTimestamp = statement.getLong(addedTimestampColumn),
                            isLiked = statement.getLong(isLikedColumn).toInt() != 0,
                            lastPlayedAt = statement.getLong(lastPlayedAtColumn),
                            displayOrder = statement.getLong(displayOrderColumn).toInt(),
                            source = if (statement.isNull(sourceColumn)) null else statement.getText(sourceColumn),
                            radioBrowserUuid = if (statement.isNull(radioBrowserUuidColumn)) null else statement.getText(radioBrowserUuidColumn),
                            lastVerified = statement.getLong(lastVerifiedColumn),
                            cachedAt = statement.getLong(cachedAtColumn),
                            bitrate = statement.getLong(bitrateColumn).toInt(),
                            codec = if (statement.isNull(codecColumn)) null else statement.getText(codecColumn),
                            hlsHint = statement.getLong(hlsHintColumn).toInt() != 0,
                            codecHint = if (statement.isNull(codecHintColumn)) null else statement.getText(codecHintColumn),
                            country = if (statement.isNull(countryColumn)) null else statement.getText(countryColumn),
                            countryCode = if (statement.isNull(countryCodeColumn)) null else statement.getText(countryCodeColumn),
                            homepage = if (statement.isNull(homepageColumn)) null else statement.getText(homepageColumn),
                            customProxyProtocol = if (statement.isNull(customProxyProtocolColumn)) null else statement.getText(customProxyProtocolColumn),
                            proxyUsername = if (statement.isNull(proxyUsernameColumn)) null else statement.getText(proxyUsernameColumn),
                            proxyPassword = if (statement.isNull(proxyPasswordColumn)) null else statement.getText(proxyPasswordColumn),
                            proxyAuthType = if (statement.isNull(proxyAuthTypeColumn)) null else statement.getText(proxyAuthTypeColumn),
                            proxyDnsResolution = statement.getLong(proxyDnsResolutionColumn).toInt() != 0,
                            proxyConnectionTimeout = statement.getLong(proxyConnectionTimeoutColumn).toInt(),
                            proxyBypassLocalAddresses = statement.getLong(proxyBypassLocalAddressesColumn).toInt() != 0
                        )
                    )
                }
                // Returns the list, which is possibly empty but never null.
                items
            } finally {
                // Closes the statement on every exit path.
                statement.close()
            }
        }
        // Runs the same SQL and mapping as case 7, so both indexes return liked, then preset, then
        // oldest-added ordering for the same genre.
        9 -> {
            // Within stations equal in both flags, a smaller addedTimestamp comes first.
            val statement = (input as SQLiteConnection).prepare("SELECT * FROM radio_stations WHERE genre = ? ORDER BY isLiked DESC, isPreset DESC, addedTimestamp ASC")
            val genre = argument
            try {
                // A null genre binds NULL and yields an empty list.
                if (genre == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindText(1, genre)
                }
                // Column positions are resolved once per call, before the loop.
                val idColumn = getColumnIndexOrThrow(statement, "id")
                val nameColumn = getColumnIndexOrThrow(statement, "name")
                val streamUrlColumn = getColumnIndexOrThrow(statement, "streamUrl")
                val proxyHostColumn = getColumnIndexOrThrow(statement, "proxyHost")
                val proxyPortColumn = getColumnIndexOrThrow(statement, "proxyPort")
                val useProxyColumn = getColumnIndexOrThrow(statement, "useProxy")
                val proxyTypeColumn = getColumnIndexOrThrow(statement, "proxyType")
                val genreColumn = getColumnIndexOrThrow(statement, "genre")
                val coverArtUriColumn = getColumnIndexOrThrow(statement, "coverArtUri")
                val isPresetColumn = getColumnIndexOrThrow(statement, "isPreset")
                val addedTimestampColumn = getColumnIndexOrThrow(statement, "addedTimestamp")
                val isLikedColumn = getColumnIndexOrThrow(statement, "isLiked")
                val lastPlayedAtColumn = getColumnIndexOrThrow(statement, "lastPlayedAt")
                val displayOrderColumn = getColumnIndexOrThrow(statement, "displayOrder")
                val sourceColumn = getColumnIndexOrThrow(statement, "source")
                val radioBrowserUuidColumn = getColumnIndexOrThrow(statement, "radioBrowserUuid")
                val lastVerifiedColumn = getColumnIndexOrThrow(statement, "lastVerified")
                val cachedAtColumn = getColumnIndexOrThrow(statement, "cachedAt")
                val bitrateColumn = getColumnIndexOrThrow(statement, "bitrate")
                val codecColumn = getColumnIndexOrThrow(statement, "codec")
                val hlsHintColumn = getColumnIndexOrThrow(statement, "hlsHint")
                val codecHintColumn = getColumnIndexOrThrow(statement, "codecHint")
                val countryColumn = getColumnIndexOrThrow(statement, "country")
                val countryCodeColumn = getColumnIndexOrThrow(statement, "countryCode")
                val homepageColumn = getColumnIndexOrThrow(statement, "homepage")
                val customProxyProtocolColumn = getColumnIndexOrThrow(statement, "customProxyProtocol")
                val proxyUsernameColumn = getColumnIndexOrThrow(statement, "proxyUsername")
                val proxyPasswordColumn = getColumnIndexOrThrow(statement, "proxyPassword")
                val proxyAuthTypeColumn = getColumnIndexOrThrow(statement, "proxyAuthType")
                val proxyDnsResolutionColumn = getColumnIndexOrThrow(statement, "proxyDnsResolution")
                val proxyConnectionTimeoutColumn = getColumnIndexOrThrow(statement, "proxyConnectionTimeout")
                val proxyBypassLocalAddressesColumn = getColumnIndexOrThrow(statement, "proxyBypassLocalAddresses")
                // Stations are gathered in query order.
                val items = ArrayList<RadioStation>()
                // The loop stops when step returns false.
                while (statement.step()) {
                    items.add(
                        RadioStation(
                            id = statement.getLong(idColumn),
                            name = if (statement.isNull(nameColumn)) null else statement.getText(nameColumn),
                            streamUrl = if (statement.isNull(streamUrlColumn)) null else statement.getText(streamUrlColumn),
                            proxyHost = if (statement.isNull(proxyHostColumn)) null else statement.getText(proxyHostColumn),
                            proxyPort = statement.getLong(proxyPortColumn).toInt(),
                            useProxy = statement.getLong(useProxyColumn).toInt() != 0,
                            proxyType = if (statement.isNull(proxyTypeColumn)) null else statement.getText(proxyTypeColumn),
                            genre = if (statement.isNull(genreColumn)) null else statement.getText(genreColumn),
                            coverArtUri = if (statement.isNull(coverArtUriColumn)) null else statement.getText(coverArtUriColumn),
                            isPreset = statement.getLong(isPresetColumn).toInt() != 0,
                            addedTimestamp = statement.getLong(addedTimestampColumn),
                            isLiked = statement.getLong(isLikedColumn).toInt() != 0,
                            lastPlayedAt = statement.getLong(lastPlayedAtColumn),
                            displayOrder = statement.getLong(displayOrderColumn).toInt(),
                            source = if (statement.isNull(sourceColumn)) null else statement.getText(sourceColumn),
                            radioBrowserUuid = if (statement.isNull(radioBrowserUuidColumn)) null else statement.getText(radioBrowserUuidColumn),
                            lastVerified = statement.getLong(lastVerifiedColumn),
                            cachedAt = statement.getLong(cachedAtColumn),
                            bitrate = statement.getLong(bitrateColumn).toInt(),
                            codec = if (statement.isNull(codecColumn)) null else statement.getText(codecColumn),
                            hlsHint = statement.getLong(hlsHintColumn).toInt() != 0,
                            codecHint = if (statement.isNull(codecHintColumn)) null else statement.getText(codecHintColumn),
                            country = if (statement.isNull(countryColumn)) null else statement.getText(countryColumn),
                            countryCode = if (statement.isNull(countryCodeColumn)) null else statement.getText(countryCodeColumn),
                            homepage = if (statement.isNull(homepageColumn)) null else statement.getText(homepageColumn),
                            customProxyProtocol = if (statement.isNull(customProxyProtocolColumn)) null else statement.getText(customProxyProtocolColumn),
                            proxyUsername = if (statement.isNull(proxyUsernameColumn)) null else statement.getText(proxyUsernameColumn),
                            proxyPassword = if (statement.isNull(proxyPasswordColumn)) null else statement.getText(proxyPasswordColumn),
                            proxyAuthType = if (statement.isNull(proxyAuthTypeColumn)) null else statement.getText(proxyAuthTypeColumn),
                            proxyDnsResolution = statement.getLong(proxyDnsResolutionColumn).toInt() != 0,
                            proxyConnectionTimeout = statement.getLong(proxyConnectionTimeoutColumn).toInt(),
                            proxyBypassLocalAddresses = statement.getLong(proxyBypassLocalAddressesColumn).toInt() != 0
                        )
                    )
                }
                // This value is handed back after the finally block closes the statement.
                items
            } finally {
                // Ensures the statement is released even if a row fails to map.
                statement.close()
            }
        }
        // Counts the stations in one genre and returns the count as an Int. No station rows are
        // built.
        10 -> {
            // COUNT(*) with no GROUP BY returns one row even for an unknown genre, holding 0.
            val statement = (input as SQLiteConnection).prepare("SELECT COUNT(*) FROM radio_stations WHERE genre = ?")
            val genre = argument
            try {
                // A null genre binds NULL, which no row equals, so the count comes back as 0.
                if (genre == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindText(1, genre)
                }
                // Only one step is needed, because the aggregate yields a single row. The else
                // branch is never taken for this SQL.
                val value = if (statement.step()) {
                    // Column 0 is the count. A stored total of 12 becomes Int 12 through toInt.
                    if (statement.isNull(0)) null else statement.getLong(0).toInt()
                } else {
                    null
                }
                // Boxed as Any? for the caller to cast.
                value
            } finally {
                // The statement is released on both normal return and exception.
                statement.close()
            }
        }
        // Runs the same query and mapping as case 8: the genre's stations with liked first, then
        // by name ascending.
        11 -> {
            // NULL names, which SQLite orders before all text in ascending order, appear first
            // within each liked group.
            val statement = (input as SQLiteConnection).prepare("SELECT * FROM radio_stations WHERE genre = ? ORDER BY isLiked DESC, name ASC")
            val genre = argument
            try {
                // A null genre yields no rows.
                if (genre == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindText(1, genre)
                }
                // Name-based lookups throw if the schema lacks a column.
                val idColumn = getColumnIndexOrThrow(statement, "id")
                val nameColumn = getColumnIndexOrThrow(statement, "name")
                val streamUrlColumn = getColumnIndexOrThrow(statement, "streamUrl")
                val proxyHostColumn = getColumnIndexOrThrow(statement, "proxyHost")
                val proxyPortColumn = getColumnIndexOrThrow(statement, "proxyPort")
                val useProxyColumn = getColumnIndexOrThrow(statement, "useProxy")
                val proxyTypeColumn = getColumnIndexOrThrow(statement, "proxyType")
                val genreColumn = getColumnIndexOrThrow(statement, "genre")
                val coverArtUriColumn = getColumnIndexOrThrow(statement, "coverArtUri")
                val isPresetColumn = getColumnIndexOrThrow(statement, "isPreset")
                val addedTimestampColumn = getColumnIndexOrThrow(statement, "addedTimestamp")
                val isLikedColumn = getColumnIndexOrThrow(statement, "isLiked")
                val lastPlayedAtColumn = getColumnIndexOrThrow(statement, "lastPlayedAt")
                val displayOrderColumn = getColumnIndexOrThrow(statement, "displayOrder")
                val sourceColumn = getColumnIndexOrThrow(statement, "source")
                val radioBrowserUuidColumn = getColumnIndexOrThrow(statement, "radioBrowserUuid")
                val lastVerifiedColumn = getColumnIndexOrThrow(statement, "lastVerified")
                val cachedAtColumn = getColumnIndexOrThrow(statement, "cachedAt")
                val bitrateColumn = getColumnIndexOrThrow(statement, "bitrate")
                val codecColumn = getColumnIndexOrThrow(statement, "codec")
                val hlsHintColumn = getColumnIndexOrThrow(statement, "hlsHint")
                val codecHintColumn = getColumnIndexOrThrow(statement, "codecHint")
                val countryColumn = getColumnIndexOrThrow(statement, "country")
                val countryCodeColumn = getColumnIndexOrThrow(statement, "countryCode")
                val homepageColumn = getColumnIndexOrThrow(statement, "homepage")
                val customProxyProtocolColumn = getColumnIndexOrThrow(statement, "customProxyProtocol")
                val proxyUsernameColumn = getColumnIndexOrThrow(statement, "proxyUsername")
                val proxyPasswordColumn = getColumnIndexOrThrow(statement, "proxyPassword")
                val proxyAuthTypeColumn = getColumnIndexOrThrow(statement, "proxyAuthType")
                val proxyDnsResolutionColumn = getColumnIndexOrThrow(statement, "proxyDnsResolution")
                val proxyConnectionTimeoutColumn = getColumnIndexOrThrow(statement, "proxyConnectionTimeout")
                val proxyBypassLocalAddressesColumn = getColumnIndexOrThrow(statement, "proxyBypassLocalAddresses")
                // Built in the order the rows arrive.
                val items = ArrayList<RadioStation>()
                // step returns false once all matching rows have been read.
                while (statement.step()) {
                    items.add(
                        RadioStation(
                            id = statement.getLong(idColumn),
                            name = if (statement.isNull(nameColumn)) null else statement.getText(nameColumn),
                            streamUrl = if (statement.isNull(streamUrlColumn)) null else statement.getText(streamUrlColumn),
                            proxyHost = if (statement.isNull(proxyHostColumn)) null else statement.getText(proxyHostColumn),
                            proxyPort = statement.getLong(proxyPortColumn).toInt(),
                            useProxy = statement.getLong(useProxyColumn).toInt() != 0,
                            proxyType = if (statement.isNull(proxyTypeColumn)) null else statement.getText(proxyTypeColumn),
                            genre = if (statement.isNull(genreColumn)) null else statement.getText(genreColumn),
                            coverArtUri = if (statement.isNull(coverArtUriColumn)) null else statement.getText(coverArtUriColumn),
                            isPreset = statement.getLong(isPresetColumn).toInt() != 0,
                            addedTimestamp = statement.getLong(addedTimestampColumn),
                            isLiked = statement.getLong(isLikedColumn).toInt() != 0,
                            lastPlayedAt = statement.getLong(lastPlayedAtColumn),
                            displayOrder = statement.getLong(displayOrderColumn).toInt(),
                            source = if (statement.isNull(sourceColumn)) null else statement.getText(sourceColumn),
                            radioBrowserUuid = if (statement.isNull(radioBrowserUuidColumn)) null else statement.getText(radioBrowserUuidColumn),
                            lastVerified = statement.getLong(lastVerifiedColumn),
                            cachedAt = statement.getLong(cachedAtColumn),
                            bitrate = statement.getLong(bitrateColumn).toInt(),
                            codec = if (statement.isNull(codecColumn)) null else statement.getText(codecColumn),
                            hlsHint = statement.getLong(hlsHintColumn).toInt() != 0,
                            codecHint = if (statement.isNull(codecHintColumn)) null else statement.getText(codecHintColumn),
                            country = if (statement.isNull(countryColumn)) null else statement.getText(countryColumn),
                            countryCode = if (statement.isNull(countryCodeColumn)) null else statement.getText(countryCodeColumn),
                            homepage = if (statement.isNull(homepageColumn)) null else statement.getText(homepageColumn),
                            customProxyProtocol = if (statement.isNull(customProxyProtocolColumn)) null else statement.getText(customProxyProtocolColumn),
                            proxyUsername = if (statement.isNull(proxyUsernameColumn)) null else statement.getText(proxyUsernameColumn),
                            proxyPassword = if (statement.isNull(proxyPasswordColumn)) null else statement.getText(proxyPasswordColumn),
                            proxyAuthType = if (statement.isNull(proxyAuthTypeColumn)) null else statement.getText(proxyAuthTypeColumn),
                            proxyDnsResolution = statement.getLong(proxyDnsResolutionColumn).toInt() != 0,
                            proxyConnectionTimeout = statement.getLong(proxyConnectionTimeoutColumn).toInt(),
                            proxyBypassLocalAddresses = statement.getLong(proxyBypassLocalAddressesColumn).toInt() != 0
                        )
                    )
                }
                // The list is returned as is; callers get an ArrayList.
                items
            } finally {
                // Always closes, even on exceptions from mapping.
                statement.close()
            }
        }
        // Runs the same query and mapping as case 4: only stations with isLiked stored as exactly
        // 1, sorted by name.
        12 -> {
            // Rows storing a non-zero isLiked other than 1 are excluded here even though the
            // mapping would read them as liked.
            val statement = (input as SQLiteConnection).prepare("SELECT * FROM radio_stations WHERE genre = ? AND isLiked = 1 ORDER BY name ASC")
            val genre = argument
            try {
                // A null genre binds NULL and returns an empty list.
                if (genre == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindText(1, genre)
                }
                // Column positions are fixed before the loop, and a missing name throws here.
                val idColumn = getColumnIndexOrThrow(statement, "id")
                val nameColumn = getColumnIndexOrThrow(statement, "name")
                val streamUrlColumn = getColumnIndexOrThrow(statement, "streamUrl")
                val proxyHostColumn = getColumnIndexOrThrow(statement, "proxyHost")
                val proxyPortColumn = getColumnIndexOrThrow(statement, "proxyPort")
                val useProxyColumn = getColumnIndexOrThrow(statement, "useProxy")
                val proxyTypeColumn = getColumnIndexOrThrow(statement, "proxyType")
                val genreColumn = getColumnIndexOrThrow(statement, "genre")
                val coverArtUriColumn = getColumnIndexOrThrow(statement, "coverArtUri")
                val isPresetColumn = getColumnIndexOrThrow(statement, "isPreset")
                val addedTimestampColumn = getColumnIndexOrThrow(statement, "addedTimestamp")
                val isLikedColumn = getColumnIndexOrThrow(statement, "isLiked")
                val lastPlayedAtColumn = getColumnIndexOrThrow(statement, "lastPlayedAt")
                val displayOrderColumn = getColumnIndexOrThrow(statement, "displayOrder")
                val sourceColumn = getColumnIndexOrThrow(statement, "source")
                val radioBrowserUuidColumn = getColumnIndexOrThrow(statement, "radioBrowserUuid")
                val lastVerifiedColumn = getColumnIndexOrThrow(statement, "lastVerified")
                val cachedAtColumn = getColumnIndexOrThrow(statement, "cachedAt")
                val bitrateColumn = getColumnIndexOrThrow(statement, "bitrate")
                val codecColumn = getColumnIndexOrThrow(statement, "codec")
                val hlsHintColumn = getColumnIndexOrThrow(statement, "hlsHint")
                val codecHintColumn = getColumnIndexOrThrow(statement, "codecHint")
                val countryColumn = getColumnIndexOrThrow(statement, "country")
                val countryCodeColumn = getColumnIndexOrThrow(statement, "countryCode")
                val homepageColumn = getColumnIndexOrThrow(statement, "homepage")
                val customProxyProtocolColumn = getColumnIndexOrThrow(statement, "customProxyProtocol")
                val proxyUsernameColumn = getColumnIndexOrThrow(statement, "proxyUsername")
                val proxyPasswordColumn = getColumnIndexOrThrow(statement, "proxyPassword")
                val proxyAuthTypeColumn = getColumnIndexOrThrow(statement, "proxyAuthType")
                val proxyDnsResolutionColumn = getColumnIndexOrThrow(statement, "proxyDnsResolution")
                val proxyConnectionTimeoutColumn = getColumnIndexOrThrow(statement, "proxyConnectionTimeout")
                val proxyBypassLocalAddressesColumn = getColumnIndexOrThrow(statement, "proxyBypassLocalAddresses")
                // Every entry added reads isLiked as true because of the filter.
                val items = ArrayList<RadioStation>()
                // Iteration ends when step finds no further row.
                while (statement.step()) {
                    items.add(
                        RadioStation(
                            id = statement.getLong(idColumn),
                            name = if (statement.isNull(nameColumn)) null else statement.getText(nameColumn),
                            streamUrl = if (statement.isNull(streamUrlColumn)) null else statement.getText(streamUrlColumn),
                            proxyHost = if (statement.isNull(proxyHostColumn)) null else statement.getText(proxyHostColumn),
                            proxyPort = statement.getLong(proxyPortColumn).toInt(),
                            useProxy = statement.getLong(useProxyColumn).toInt() != 0,
                            proxyType = if (statement.isNull(proxyTypeColumn)) null else statement.getText(proxyTypeColumn),
                            genre = if (statement.isNull(genreColumn)) null else statement.getText(genreColumn),
                            coverArtUri = if (statement.isNull(coverArtUriColumn)) null else statement.getText(coverArtUriColumn),
                            isPreset = statement.getLong(isPresetColumn).toInt() != 0,
                            addedTimestamp = statement.getLong(addedTimestampColumn),
                            isLiked = statement.getLong(isLikedColumn).toInt() != 0,
                            lastPlayedAt = statement.getLong(lastPlayedAtColumn),
                            displayOrder = statement.getLong(displayOrderColumn).toInt(),
                            source = if (statement.isNull(sourceColumn)) null else statement.getText(sourceColumn),
                            radioBrowserUuid = if (statement.isNull(radioBrowserUuidColumn)) null else statement.getText(radioBrowserUuidColumn),
                            lastVerified = statement.getLong(lastVerifiedColumn),
                            cachedAt = statement.getLong(cachedAtColumn),
                            bitrate = statement.getLong(bitrateColumn).toInt(),
                            codec = if (statement.isNull(codecColumn)) null else statement.getText(codecColumn),
                            hlsHint = statement.getLong(hlsHintColumn).toInt() != 0,
                            codecHint = if (statement.isNull(codecHintColumn)) null else statement.getText(codecHintColumn),
                            country = if (statement.isNull(countryColumn)) null else statement.getText(countryColumn),
                            countryCode = if (statement.isNull(countryCodeColumn)) null else statement.getText(countryCodeColumn),
                            homepage = if (statement.isNull(homepageColumn)) null else statement.getText(homepageColumn),
                            customProxyProtocol = if (statement.isNull(customProxyProtocolColumn)) null else statement.getText(customProxyProtocolColumn),
                            proxyUsername = if (statement.isNull(proxyUsernameColumn)) null else statement.getText(proxyUsernameColumn),
                            proxyPassword = if (statement.isNull(proxyPasswordColumn)) null else statement.getText(proxyPasswordColumn),
                            proxyAuthType = if (statement.isNull(proxyAuthTypeColumn)) null else statement.getText(proxyAuthTypeColumn),
                            proxyDnsResolution = statement.getLong(proxyDnsResolutionColumn).toInt() != 0,
                            proxyConnectionTimeout = statement.getLong(proxyConnectionTimeoutColumn).toInt(),
                            proxyBypassLocalAddresses = statement.getLong(proxyBypassLocalAddressesColumn).toInt() != 0
                        )
                    )
                }
                // An empty list means the genre has no station stored with isLiked = 1.
                items
            } finally {
                // The statement is closed whether or not mapping succeeded.
                statement.close()
            }
        }
        else -> {
            // Handles every other caseIndex by parsing a JSON object and keeping stations that
            // have a name and stream URL and that pass the network filter named by argument. The
            // cast throws for null or non-String input.
            val json = input as String
            // Collects the accepted stations in their array order. This list is the branch's
            // return value.
            val sanitized = mutableListOf<ApiStation>()
            // Parsing the top-level object sits outside the per-entry try, so malformed JSON text
            // throws a JSONException straight to the caller. A missing or non-array "stations" key
            // becomes an empty array, which returns an empty list.
            val stationsArray = JSONObject(json).optJSONArray("stations") ?: JSONArray()
            // Entries are visited by index from 0 to length minus 1, so each log line can name the
            // position of the entry it skipped.
            for (index in 0 until stationsArray.length()) {
                // The try covers one entry at a time, so a bad entry is logged and skipped while
                // the remaining entries are still processed.
                try {
                    // getJSONObject throws when the element at this index is not a JSON object,
                    // for example a bare string or number. The catch below turns that into a skip.
                    val station = AppPrefs.stationFromJson(stationsArray.getJSONObject(index))
                    // Entries with an empty stream URL or an empty name are dropped silently,
                    // without a log line, unlike entries that throw.
                    if (station.streamUrl.isNotEmpty() && station.name.isNotEmpty()) {
                        // The filter name is compared in lower case, so "TOR", "Tor" and "tor" all
                        // pick the Tor test. Any other value, including an empty string, keeps
                        // every station. A null argument makes !! throw inside the try, so each
                        // station that reached this point is logged and skipped.
                        val shouldInclude =
                            when (argument!!.lowercase()) {
                                "tor" -> station.supportsTor()
                                "i2p" -> station.supportsI2p()
                                else -> true
                            }
                        // Only stations that passed both the non-empty check and the network
                        // filter are kept.
                        if (shouldInclude) {
                            // Appends in array order, so the output keeps the relative order of
                            // the input.
                            sanitized += station
                        }
                    }
                } catch (error: Exception) {
                    // Any Exception from one entry is logged at warning level with its index and
                    // message, and the loop moves on. A message of null is printed as the text
                    // "null".
                    Log.w("RadioRegistryClient", "Skipping malformed station entry at index $index: ${error.message}")
                }
            }
            // Returns the accepted stations as a list, which is empty when none qualified or the
            // array was absent.
            sanitized
        }
    }
}
