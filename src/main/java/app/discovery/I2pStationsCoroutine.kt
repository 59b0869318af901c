/*
 * Fetches I2P stations from the registry and posts them to the view model's LiveData after mapping
 * each one with toRemoteStation. It searches with the "i2p" argument when filter text is set, and
 * uses the dedicated I2P fetch otherwise. Every update goes through postValue, so the function may
 * run off the main thread.
 */
package app.discovery

import androidx.lifecycle.viewModelScope
import app.radio.station.FilterCategory
import app.radio.mapping.toRemoteStation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import radio.registry.ApiEmpty
import radio.registry.ApiSuccess
import radio.registry.ApiError

/**
 * Loads I2P-tagged stations, filtered by the current filter text when one is set.
 */
internal suspend fun StationViewModel.loadI2pStations() {
    try {
        val query = filterTextData.value
        // Only a null filter selects the full I2P fetch; an empty but non-null string still goes
        // to searchStations.
        val filtered = if (query != null) {
            registryRepository.searchStations(query, "i2p")
        } else {
            registryRepository.fetchI2pStations(true)
        }
        when (filtered) {
            is ApiSuccess -> {
                val stations = filtered.value.map { it.toRemoteStation() }
                stationsData.postValue(stations)
                // Paging is switched off after every successful load of this list.
                canLoadMoreData.postValue(false)
                loadingData.postValue(false)
            }
            is ApiError -> {
                // Fall back to the all-stations listing.
                modeData.postValue(FilterCategory.ALL_STATIONS)
                // On a registry error the view switches to all stations from offset 0 and hands
                // the work to I2pStationsLoader on an IO coroutine. Loading is set true here and
                // is not cleared by this function.
                pageOffset = 0
                loadingData.postValue(true)
                viewModelScope.launch(Dispatchers.IO) { I2pStationsLoader(this@loadI2pStations).run() }
            }
            is ApiEmpty -> { stationsData.postValue(emptyList()); loadingData.postValue(false) }
        }
    } catch (e: Exception) {
        errorMessageData.postValue("Failed to load I2P stations: ${e.message}")
        loadingData.postValue(false)
    }
}
