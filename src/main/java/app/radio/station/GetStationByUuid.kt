/*
 * Passes a UUID lookup straight to the DAO; the result may be null.
 */
package app.radio.station

import com.opensource.i2pradio.data.RadioStation

public suspend fun StationRepository.getStationByUuid(uuid: String): RadioStation? {
        return dao.getStationByUuid(uuid)
}
