package app.discovery

internal suspend fun DiscoveryViewModel.combineAndDedupe() {
    val allStations = buildList {
        usaState.value?.let { addAll(it) }
        favorites.value?.let { addAll(it) }
        recent.value?.let { addAll(it) }
        featured.value?.let { addAll(it) }
        popular.value?.let { addAll(it) }
        nearby.value?.let { addAll(it) }
        trending.value?.let { addAll(it) }
        newest.value?.let { addAll(it) }
        clicked.value?.let { addAll(it) }
        // history and random hold a different station type, so they are converted before being
        // added.
        history.value?.let { addAll(it.map { station -> station.toStationRequest() }) }
        random.value?.let { addAll(it.map { station -> station.toStationRequest() }) }
    }.takeUnless { it.isEmpty() } ?: return
    // distinctBy keeps the first entry for each id, so earlier sources in the list above win over
    // later ones.
    refreshStationStates(allStations.distinctBy { it.id })
}
