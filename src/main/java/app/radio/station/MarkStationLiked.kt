/*
 * Marks a remote station as liked in the local database. A matching stored row is reused, and only
 * an unliked one is toggled; otherwise a liked copy is inserted.
 */
package app.radio.station

/**
 * Insert or update a station and return its ID.
 */
suspend fun markStationLiked(repository: StationRepository, station: RemoteStation) = repository.run {
    // Match by station ID first, then by resolved URL, so a station already stored under the same
    // URL is reused instead of inserted again.
    dao.run {
        var localStation = getStationByUuid(station.id)
        if (localStation == null) {
            // Try to fetch it by its resolved URL
            localStation = getStationByUrl(station.urlResolved())
        }
        if (localStation == null) {
            // Insert it if never seen before
            val stationFlagged = toRadioStation(station).copy(isLiked = true)
            // The insert is the last expression on this branch, so its result becomes the
            // function's value here, in place of localStation.id on the other branch.
            insertStation(stationFlagged)
        } else {
            val radioStation = localStation
            // Set flag to remember station
            if (!radioStation.isLiked) {
                toggleLike(radioStation.id)
            }
            localStation.id
        }
    }
}
