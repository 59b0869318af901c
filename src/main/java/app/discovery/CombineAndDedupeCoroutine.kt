package app.discovery

import app.radio.mapping.toStationRequest

internal suspend fun DiscoveryViewModel.combineAndDedupe() {
    val allStations = buildList {
        countryData.value?.let { addAll(it) }
        favoritesData.value?.let { addAll(it) }
        recentData.value?.let { addAll(it) }
        featuredData.value?.let { addAll(it) }
        popularData.value?.let { addAll(it) }
        nearbyData.value?.let { addAll(it) }
        votedData.value?.let { addAll(it) }
        newestData.value?.let { addAll(it) }
        clickedData.value?.let { addAll(it) }
        // history and random hold a different station type, so they are converted before being
        // added.
        historyData.value?.let { addAll(it.map { station -> station.toStationRequest() }) }
        randomData.value?.let { addAll(it.map { station -> station.toStationRequest() }) }
    }.takeUnless { it.isEmpty() } ?: return
    // distinctBy keeps the first entry for each id, so earlier sources in the list above win over
    // later ones.
    refreshStationStates(allStations.distinctBy { it.id })
}
