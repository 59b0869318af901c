/*
 * Looks up the stored station with this uuid through the repository's dao and deletes it; false
 * means nothing was stored under that uuid.
 */
package app.radio.station

public suspend fun StationRepository.deleteStationByUuid(stationUuid: String): Boolean {
        val station = dao.getStationByUuid(stationUuid)
        if (station == null) return false

        // A found station is deleted here; true reports that it existed.
        dao.deleteStation(station)
        return true
}
