package app.radio.station

import com.opensource.i2pradio.data.RadioStation

/**
 * Builds a local station from a RadioBrowser entry, keeping the liked flag of an existing copy.
 */
public suspend fun StationRepository.saveBrowseStation(station: RemoteStation, fromUser: Boolean): RadioStation {
        // An existing row keeps the user's like when a station is saved again; an unknown station
        // starts unliked.
        val existingStation = dao.getStationByUuid(station.uuid)
        val preserveLiked = existingStation?.isLiked ?: false

        // One timestamp feeds addedTimestamp, cachedAt and, for recently checked stations,
        // lastVerified; otherwise that field is 0.
        val currentTime = System.currentTimeMillis()
        // Only builds the object; nothing here writes it.
        return RadioStation(
            name = station.name,
            countryCode = station.countryCode,
            genre = station.tags,
            bitrate = station.bitrate,
            hlsHint = station.hls,
            codec = station.codec,
            coverArtUri = station.favicon(),
            country = station.country,
            cachedAt = currentTime,
            isLiked = preserveLiked,
            source = if (fromUser) "USER" else "RADIOBROWSER",
            radioBrowserUuid = station.uuid,
            lastVerified = if (station.recent) currentTime else 0L,
            addedTimestamp = currentTime,
            homepage = station.homepage,
            streamUrl = station.urlResolved(),
        )
}
