/*
 * Holds the stations read from an import, the error messages, and the detected format, which may
 * be null.
 */
package app.ui2

import com.opensource.i2pradio.data.RadioStation

/** Result of reading a station file: the stations, the lines that failed and the detected format. */
class StationImportResult(val stations: List<RadioStation>, val errors: List<String>, val source: Format?) {
    enum class Format { JSON, CSV, M3U, PLS }
}
