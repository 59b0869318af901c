package app.radio.station

import com.opensource.i2pradio.data.RadioStation

/**
 * Maps each RadioBrowser UUID to its local station; stations without a UUID are left out.
 */
public suspend fun StationRepository.getStationsByUuids(uuids: ArrayList<String>): Map<String, RadioStation> {
        // Empty input returns before any query is built.
        if (uuids.isEmpty()) return emptyMap()

        // One ? per UUID keeps values bound as arguments; three UUIDs give IN (?,?,?).
        val placeholders = uuids.joinToString(",") { "?" }
        val sql =
            "SELECT * FROM radio_stations WHERE radioBrowserUuid IN ($placeholders)"
        return dao.queryStations(sql, uuids)
            .asSequence()
            .filter { !it.radioBrowserUuid.isNullOrEmpty() }
            .associateBy { it.radioBrowserUuid!! }
}
