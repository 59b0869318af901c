package app.radio.station

import com.opensource.i2pradio.data.RadioStation

/**
 * Builds a local station from a RadioBrowser entry, keeping the liked flag of an existing copy.
 */
public suspend fun StationRepository.saveBrowseStation(station: StationRequest, fromUser: Boolean): RadioStation {
        // An existing row keeps the user's like when a station is saved again; an unknown station
        // starts unliked.
        val existingStation = dao.getStationByUuid(station.uuid)
        val preserveLiked = existingStation?.isLiked ?: false

        // One timestamp feeds timestamp, addedToDbTimestamp and, for recent stations,
        // lastCheckTimestamp; otherwise that field is 0.
        val currentTime = System.currentTimeMillis()
        // Only builds the object; nothing here writes it.
        return RadioStation(
            name = station.name,
            country = station.countryCode(),
            genre = station.tags,
            bitrate = station.bitrate,
            hls = station.hls,
            type = station.codec,
            website = station.favicon(),
            language = station.language.takeIf { it.isNotEmpty() },
            timestamp = currentTime,
            isLiked = preserveLiked,
            source = if (fromUser) "USER" else "RADIOBROWSER",
            radioBrowserUuid = station.uuid,
            lastCheckTimestamp = if (station.recent) currentTime else 0L,
            addedToDbTimestamp = currentTime,
            votes = station.votes,
            lastservertest = station.lastcheckok,
            hasExtendedInfo = station.hasExtendedInfo,
            lastLocalCheckOk = station.lastcheckok,
            homepage = station.homepage,
            state = station.state,
            urlResolved = station.urlResolved,
        )
}
