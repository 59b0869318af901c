package app.radio.station

import android.util.Log
import com.opensource.i2pradio.data.BrowseHistory

/**
 * Refreshes the visit time of a station already in the browse history,
 * otherwise records it and lets the DAO drop the oldest entries.
 */
public suspend fun StationRepository.addBrowseHistory(station: RemoteStation): Any {
        return try {
            val timestamp = System.currentTimeMillis()

            // A count above zero means the station is already listed, so only its visit time
            // changes and no duplicate row is added.
            val count = dao.countHistoryByUuid(station.uuid)

            if (count > 0) {
                dao.updateBrowseVisit(station.uuid, timestamp)
                Log.d("RadioBrowserRepository", "Updated browse history timestamp for: ${station.name}")
            } else {
                val history =
                    BrowseHistory(
                        id = 0L,
                        radioBrowserUuid = station.uuid,
                        visitedAt = timestamp,
                        stationName = station.name,
                        country = station.countryCode().orEmpty(),
                        genre = station.tags,
                        streamUrl = station.urlResolved(),
                        coverArtUri = station.favicon(),
                    )
                dao.insertBrowseHistory(history)

                // Trimming runs only after an insert, since refreshing a timestamp cannot grow the
                // history.
                dao.deleteOldestBrowseHistory()
                Unit
            }
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            // Any other Exception is logged here rather than rethrown.
            Log.e("RadioBrowserRepository", "Error adding to browse history", e)
        }
}
