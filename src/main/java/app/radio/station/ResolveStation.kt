/*
 * Gets the local id through resolveStationId, then returns the stored row. If no row is found, it
 * returns a converted copy carrying that id.
 */
package app.radio.station

import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The local station of a Radio Browser entry (the one to play), stored first when it is new. */
suspend fun StationRepository.resolveStation(station: RemoteStation): RadioStation = withContext(Dispatchers.IO) {
    val id = resolveStationId(station)
    dao.getStationById(id) ?: toRadioStation(station).copy(id = id)
}
