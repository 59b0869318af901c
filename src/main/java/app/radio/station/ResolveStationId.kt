package app.radio.station

/**
 * Returns the id of the matching local station, inserting the station first when none is found.
 */
internal suspend fun StationRepository.resolveStationId(station: RemoteStation): Long {
        var localStation = dao.getStationByUuid(station.uuid)

        if (localStation == null) {
            // With no UUID match, a station with the same stream address is used instead.
            localStation = dao.getStationByUrl(station.urlResolved())
        }

        // The value returned by insertStation becomes the id when nothing matched.
        return localStation?.id ?: run {
            val newStation = toRadioStation(station)
            dao.insertStation(newStation)
        }
}
