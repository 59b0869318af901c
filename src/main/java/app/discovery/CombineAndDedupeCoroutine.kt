/*
 * Collects every station list the view model currently holds, converting the Tor and I2P lists
 * with toRemoteStation, and hands one list with no repeated ids to refreshStationStates.
 */
package app.discovery

import app.radio.mapping.toRemoteStation

internal suspend fun StationViewModel.combineAndDedupe() {
    // If every source is null or empty, the function returns without calling refreshStationStates.
    val allStations = buildList {
        stationsData.value?.let { addAll(it) }
        usaStationsData.value?.let { addAll(it) }
        germanyStationsData.value?.let { addAll(it) }
        spanishStationsData.value?.let { addAll(it) }
        frenchStationsData.value?.let { addAll(it) }
        trendingStationsData.value?.let { addAll(it) }
        topVotedStationsData.value?.let { addAll(it) }
        popularStationsData.value?.let { addAll(it) }
        newStationsData.value?.let { addAll(it) }
        torStationsData.value?.let { addAll(it.map { station -> station.toRemoteStation() }) }
        i2pStationsData.value?.let { addAll(it.map { station -> station.toRemoteStation() }) }
    }.takeUnless { it.isEmpty() } ?: return
    // distinctBy keeps the first station seen for each id, so a source added earlier in the list
    // above wins over a later one.
    refreshStationStates(allStations.distinctBy { it.id })
}
