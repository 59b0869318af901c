/*
 * Converts station lists to and from text. All writers use CSV_COLUMNS as the field order, and
 * values() yields each station's fields in that same order, so zip pairs them by position.
 * readFromUri detects the format from the leading text and turns each record into a name lookup
 * function. station() builds a RadioStation from that lookup, and each failing record is recorded
 * as an error line instead of aborting the import.
 */
package app.image

import android.content.Context
import android.net.Uri
import android.util.Xml
import app.ui2.StationImportResult
import com.opensource.i2pradio.data.RadioStation
import org.json.JSONArray
import org.json.JSONObject
import java.io.OutputStream

/**
 * Station import and export for the settings page. Export writes JSON, CSV, XML or plain text;
 * import reads JSON, CSV, M3U and PLS, telling them apart by their content.
 */
object FileUtils {
    /**
     * This order must match values() entry for entry: zip pairs by index and stops at the shorter
     * list, so a column added here without a matching value drops trailing fields from every
     * export.
     */
    private val CSV_COLUMNS = listOf(
        "name", "streamUrl", "genre", "proxyType", "proxyHost", "proxyPort", "useProxy", "coverArtUri",
        "isLiked", "country", "countryCode", "homepage", "customProxyProtocol", "proxyUsername",
        "proxyAuthType", "proxyConnectionTimeout"
    )

    /**
     * A null coverArtUri is written as an empty string, which station() maps back to null on
     * import.
     */
    private fun RadioStation.values(): List<String> = listOf(
        name, streamUrl, genre, proxyType, proxyHost, proxyPort.toString(), useProxy.toString(),
        coverArtUri ?: "", isLiked.toString(), country, countryCode, homepage, customProxyProtocol,
        proxyUsername, proxyAuthType, proxyConnectionTimeout.toString()
    )

    /**
     * field returns a column's raw text, or null when the column is absent, and absent or
     * unparsable fields take defaults. For example, a missing proxyPort or a proxyPort of "abc"
     * both give 0 via toIntOrNull. addedTimestamp is always the import time, not a stored value.
     */
    private fun station(field: (String) -> String?): RadioStation {
        val name = field("name")
        val streamUrl = field("streamUrl")
        // A blank or missing name or stream URL throws IllegalArgumentException, whose message
        // add() records as the entry's error.
        require(!name.isNullOrBlank() && !streamUrl.isNullOrBlank()) { "missing name or stream URL" }
        return RadioStation(
            name = name,
            streamUrl = streamUrl,
            genre = field("genre") ?: "Other",
            proxyType = field("proxyType") ?: "NONE",
            proxyHost = field("proxyHost") ?: "",
            proxyPort = field("proxyPort")?.toIntOrNull() ?: 0,
            useProxy = field("useProxy")?.toBoolean() ?: false,
            coverArtUri = field("coverArtUri")?.ifEmpty { null },
            isLiked = field("isLiked")?.toBoolean() ?: false,
            addedTimestamp = System.currentTimeMillis(),
            country = field("country") ?: "",
            countryCode = field("countryCode") ?: "",
            homepage = field("homepage") ?: "",
            customProxyProtocol = field("customProxyProtocol") ?: "HTTP",
            proxyUsername = field("proxyUsername") ?: "",
            proxyAuthType = field("proxyAuthType") ?: "None",
            proxyConnectionTimeout = field("proxyConnectionTimeout")?.toIntOrNull() ?: 30
        )
    }

    fun writeJson(context: Context, items: List<RadioStation>, out: OutputStream) {
        val array = JSONArray()
        for (s in items) {
            val obj = JSONObject()
            // Every value is put as a JSON string, so proxyPort appears as "8080", not 8080; the
            // reader's optString returns text either way.
            CSV_COLUMNS.zip(s.values()).forEach { (k, v) -> obj.put(k, v) }
            array.put(obj)
        }
        // Indents with two spaces; toByteArray encodes as UTF-8.
        out.write(array.toString(2).toByteArray())
    }

    /**
     * A field holding a comma, quote or newline is wrapped in quotes with inner quotes doubled, so
     * a"b,c becomes "a""b,c".
     */
    private fun csvField(v: String): String =
        if (v.any { it == ',' || it == '"' || it == '\n' }) "\"" + v.replace("\"", "\"\"") + "\"" else v

    fun writeCsv(context: Context, items: List<RadioStation>, out: OutputStream) {
        // The header row names the columns, and the CSV reader locates fields by these names.
        val sb = StringBuilder(CSV_COLUMNS.joinToString(",")).append('\n')
        for (s in items) sb.append(s.values().joinToString(",") { csvField(it) }).append('\n')
        out.write(sb.toString().toByteArray())
    }

    fun writeXml(context: Context, items: List<RadioStation>, out: OutputStream) {
        val xml = Xml.newSerializer()
        // Each station becomes one empty station element whose attributes are the columns.
        xml.setOutput(out, "UTF-8")
        xml.startDocument("UTF-8", true)
        xml.startTag(null, "stations")
        for (s in items) {
            xml.startTag(null, "station")
            CSV_COLUMNS.zip(s.values()).forEach { (k, v) -> xml.attribute(null, k, v) }
            xml.endTag(null, "station")
        }
        xml.endTag(null, "stations")
        xml.endDocument()
        // flush pushes the serializer's buffer into out; closing out is left to the caller.
        xml.flush()
    }

    fun writeTxt(context: Context, items: List<RadioStation>, out: OutputStream) {
        val sb = StringBuilder()
        // Only name, stream URL and genre are written, one station per line, separated by " | ".
        for (s in items) sb.append(s.name).append(" | ").append(s.streamUrl).append(" | ").append(s.genre).append('\n')
        out.write(sb.toString().toByteArray())
    }

    /**
     * Splits one line on unquoted commas: a quote toggles quoted mode, and a doubled quote inside
     * quotes yields one quote. Tracing a,"b,""c""" gives the fields a and b,"c".
     */
    private fun parseCsvLine(line: String): List<String> {
        val fields = ArrayList<String>()
        val cur = StringBuilder()
        var quoted = false
        var i = 0
        while (i < line.length) {
            val c = line[i]
            when {
                quoted && c == '"' && i + 1 < line.length && line[i + 1] == '"' -> { cur.append('"'); i++ }
                c == '"' -> quoted = !quoted
                c == ',' && !quoted -> { fields.add(cur.toString()); cur.clear() }
                else -> cur.append(c)
            }
            i++
        }
        // The last field is always added, so a trailing comma gives a trailing empty field and an
        // empty line gives one empty field.
        fields.add(cur.toString())
        return fields
    }

    fun readFromUri(context: Context, uri: Uri): StationImportResult {
        // The whole file is read into memory as UTF-8. A null stream throws here, and malformed
        // JSON throws from the JSON parser; neither is caught. Only failures inside add() become
        // error lines.
        val text = context.contentResolver.openInputStream(uri)?.use { it.readBytes().toString(Charsets.UTF_8) }
            ?: throw IllegalStateException("Cannot open $uri")
        val stations = ArrayList<RadioStation>()
        val errors = ArrayList<String>()
        val trimmed = text.trimStart()
        // "[playlist]" must be tested before "[", since PLS text also starts with a bracket. A
        // first line containing :// counts as M3U even without #EXTM3U, and anything else is
        // treated as CSV.
        val format = when {
            trimmed.startsWith("[playlist]", ignoreCase = true) -> StationImportResult.Format.PLS
            trimmed.startsWith("[") || trimmed.startsWith("{") -> StationImportResult.Format.JSON
            trimmed.startsWith("#EXTM3U") || trimmed.lineSequence().firstOrNull()?.contains("://") == true -> StationImportResult.Format.M3U
            else -> StationImportResult.Format.CSV
        }
        fun add(where: String, field: (String) -> String?) {
            try {
                stations.add(station(field))
            } catch (e: Exception) {
                errors.add("$where: ${e.message}")
            }
        }
        when (format) {
            StationImportResult.Format.JSON -> {
                // A single top-level object is wrapped into a one-element array.
                val array = if (trimmed.startsWith("{")) JSONArray().put(JSONObject(trimmed)) else JSONArray(trimmed)
                for (i in 0 until array.length()) {
                    // A non-object array element gives null, so every lookup returns null and
                    // station() rejects that entry.
                    val obj = array.optJSONObject(i)
                    // The has check turns a missing key into null, so defaults apply, instead of
                    // the empty string optString would return.
                    add("Entry ${i + 1}") { k -> obj?.optString(k)?.takeIf { obj.has(k) } }
                }
            }
            StationImportResult.Format.CSV -> {
                val lines = text.lines().filter { it.isNotBlank() }
                val header = lines.firstOrNull()?.let { parseCsvLine(it) } ?: emptyList()
                lines.drop(1).forEachIndexed { i, line ->
                    val fields = parseCsvLine(line)
                    // Columns are matched by header name, so their order and extra columns do not
                    // matter; a short row gives null for its missing trailing columns.
                    add("Line ${i + 2}") { k -> header.indexOf(k).takeIf { it >= 0 }?.let { fields.getOrNull(it) } }
                }
            }
            StationImportResult.Format.M3U -> {
                var title: String? = null
                // title carries an #EXTINF name to the next non-comment line and is then cleared,
                // so it never names a later URL.
                text.lines().map { it.trim() }.forEachIndexed { i, line ->
                    when {
                        // "#EXTINF:-1,Jazz" yields the title "Jazz"; a line without a comma yields
                        // an empty title, which falls back to the URL.
                        line.startsWith("#EXTINF", ignoreCase = true) -> title = line.substringAfter(',', "").trim()
                        line.isEmpty() || line.startsWith("#") -> Unit
                        else -> {
                            val name = title?.ifEmpty { null } ?: line
                            add("Line ${i + 1}") { k -> if (k == "name") name else if (k == "streamUrl") line else null }
                            title = null
                        }
                    }
                }
            }
            StationImportResult.Format.PLS -> {
                // Lines are split at the first '=' and keys are lowercased, so File1 and file1
                // match. Lines with no '=' or a leading '=' are dropped. With duplicate keys,
                // toMap keeps the last value.
                val entries = text.lines().mapNotNull { l ->
                    val idx = l.indexOf('=')
                    if (idx > 0) l.substring(0, idx).trim().lowercase() to l.substring(idx + 1).trim() else null
                }.toMap()
                // Sorting by the numeric suffix puts file10 after file2; a non-numeric suffix
                // sorts as 0.
                entries.keys.filter { it.startsWith("file") }.sortedBy { it.removePrefix("file").toIntOrNull() ?: 0 }.forEach { key ->
                    val n = key.removePrefix("file")
                    val url = entries[key]
                    // The title with the same suffix names the entry, so file3 pairs with title3;
                    // with no title, the URL is the name.
                    add("Entry $n") { k -> if (k == "name") entries["title$n"] ?: url else if (k == "streamUrl") url else null }
                }
            }
        }
        return StationImportResult(stations, errors, format)
    }
}
