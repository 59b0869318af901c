/*
 * Reads all browse history rows from the DAO and rebuilds each as a RemoteStation. A successful
 * read returns the list wrapped in StationsSuccess, and any exception is logged and turned into a
 * StationError carrying its message.
 */
package app.radio.station

import android.util.Log

public suspend fun StationRepository.loadBrowseHistory(): StationResult<List<RemoteStation>> {
        return try {
            // The mapping keeps the order in which the DAO returns the rows.
            val historyItems = dao.loadBrowseHistory()
            // History rows hold only a few fields, so the remaining request values are empty
            // strings, zeros and false; country fills two positions and the stream address two.
            val stations =
                historyItems.map { history ->
                    RemoteStation(
                        history.radioBrowserUuid,
                        history.stationName,
                        history.country,
                        history.country,
                        "",
                        "",
                        history.coverArtUri ?: "",
                        "",
                        history.streamUrl,
                        history.streamUrl,
                        history.genre,
                        "",
                        0,
                        "",
                        "",
                        0,
                        false,
                        true,
                        0,
                        0,
                        false,
                        null,
                        null,
                    )
                }
            // An empty history yields StationsSuccess with an empty list, not an error.
            StationsSuccess(stations)
        } catch (e: Exception) {
            Log.e("RadioBrowserRepository", "Error fetching browse history", e)
            // A null exception message shows up as the text null in this string.
            StationError("Failed to load browse history: ${e.message}", null)
        }
}
