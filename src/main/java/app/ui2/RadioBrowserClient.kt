/*
 * Both paths keep database work off the main thread. toggleLike delegates to FavoriteHelper, and
 * resolveStation switches to Dispatchers.IO and returns a SaveActionResult that tells whether the
 * station is now saved. The extension functions give direct lookups by stream address and by id.
 */
package app.ui2

import app.radio.station.StationRepository
import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Like and save for a directory station (one with a Radio Browser UUID) on the player page. The
 * like goes through FavoriteHelper; save adds the station to the library, or removes the copy
 * already saved there.
 */
object RadioBrowserClient {

    suspend fun toggleLike(repository: StationRepository, station: RadioStation): LikeActionResult =
        FavoriteHelper.resolveFavorite(repository, station)

    internal suspend fun resolveStation(repository: StationRepository, station: RadioStation): SaveActionResult =
        withContext(Dispatchers.IO) {
            val uuid = station.radioBrowserUuid ?: ""
            // A null or empty radioBrowserUuid falls back to matching by streamUrl.
            val saved = if (uuid.isEmpty()) repository.dao.getStationByUrl(station.streamUrl) else repository.dao.getStationByUuid(uuid)
            if (saved == null) {
                // The copy gets id 0 and a fresh cachedAt, and the caller's station object is left
                // unchanged.
                repository.dao.insertStation(station.copy(id = 0L, cachedAt = System.currentTimeMillis()))
                SaveActionResult(true, uuid)
            } else {
                repository.dao.deleteStation(saved)
                SaveActionResult(false, uuid)
            }
        }
}

/** The saved library copy of a station playing from this stream address, if any. */
suspend fun StationRepository.lookupStation(streamUrl: String): RadioStation? =
    withContext(Dispatchers.IO) { dao.getStationByUrl(streamUrl) }

suspend fun app.data.radio.RadioStationRepository.getStation(id: Long): RadioStation? = getStationById(id)
