/*
 * Searches the registry by free text and posts the mapped list with paging turned off. When the
 * query is null, it falls back to the privacy listing fetched with arguments true and 200. Both
 * paths share the same error handling and messages.
 */
package app.discovery

import app.radio.mapping.toRemoteStation
import radio.registry.ApiEmpty
import radio.registry.ApiSuccess
import radio.registry.ApiError

internal suspend fun StationViewModel.lookupStations(query: String?) {
    try {
        // Unlike the I2P listing, this search passes null as its second argument instead of "i2p".
        when (val r = if (query != null) registryRepository.searchStations(query, null)
                      else registryRepository.fetchPrivacyStations(true, 200)) {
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
        errorMessageData.postValue("Failed to load privacy stations: ${e.message}")
        loadingData.postValue(false)
    }
}
