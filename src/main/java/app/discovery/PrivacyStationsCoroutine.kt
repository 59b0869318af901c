/*
 * Fetches up to 200 online-only privacy stations from the registry in one call, maps them with
 * toRemoteStation and posts the list with paging turned off. Registry errors and thrown exceptions
 * both post a prefixed message and clear loading.
 */
package app.discovery

import app.radio.mapping.toRemoteStation
import radio.registry.ApiEmpty
import radio.registry.ApiSuccess
import radio.registry.ApiError

/**
 * Loads the privacy station list and publishes it, or the failure message.
 */
internal suspend fun StationViewModel.loadPrivacyStations() {
    try {
        when (val r = registryRepository.fetchPrivacyStations(
            onlineOnly = true, limit = 200
        )) {
            is ApiSuccess -> {
                val stations = r.value.map { it.toRemoteStation() }
                stationsData.postValue(stations)
                canLoadMoreData.postValue(false)
                loadingData.postValue(false)
            }
            is ApiError -> {
                errorMessageData.postValue("Failed to load privacy stations: ${r.message}")
                loadingData.postValue(false)
            }
            is ApiEmpty -> Unit
        }
    } catch (e: Exception) {
        // Catches exceptions thrown by the fetch or by the mapping, which the ApiError branch
        // never sees.
        errorMessageData.postValue("Failed to load privacy stations: ${e.message}")
        loadingData.postValue(false)
    }
}
