/*
 * Loads Tor stations into the view model's LiveData. It takes a search or a full fetch from the
 * current filter text, maps each result to a remote station and posts it with postValue, so it can
 * run off the main thread. On an API error it switches to the all-stations mode, resets paging and
 * hands off to TorStationsLoader in a new IO coroutine without waiting for it.
 */
package app.discovery

import androidx.lifecycle.viewModelScope
import app.radio.mapping.toRemoteStation
import app.radio.station.FilterCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import radio.registry.ApiEmpty
import radio.registry.ApiResponse
import radio.registry.ApiStation
import radio.registry.ApiSuccess
import radio.registry.ApiError

/**
 * With filter text, searches with "tor"; otherwise fetches the full list. Any exception shows its
 * message and clears loading. ApiEmpty empties the list and clears loading.
 */
internal suspend fun loadTorStationsCoroutine(viewModel: StationViewModel) {
    try {
        val filterText = viewModel.filterTextData.value
        // Only a null filter takes the full fetch; an empty but non-null filter text still goes
        // through searchStations.
        val apiResponse: ApiResponse<List<ApiStation>> = if (filterText != null) {
            viewModel.registryRepository.searchStations(filterText, "tor")
        } else {
            viewModel.registryRepository.fetchTorStations(true)
        }
        when (apiResponse) {
            is ApiSuccess -> {
                val stations = apiResponse.value.map { it.toRemoteStation() }
                viewModel.stationsData.postValue(stations)
                // The whole result arrives in one response, so paging is turned off for this list.
                viewModel.canLoadMoreData.postValue(false)
                viewModel.loadingData.postValue(false)
            }
            is ApiError -> {
                viewModel.modeData.postValue(FilterCategory.ALL_STATIONS)
                // Resetting the offset before the launch lets the loader start from the first
                // page, and loading stays true because that loader finishes after this function
                // returns.
                viewModel.pageOffset = 0
                viewModel.loadingData.postValue(true)
                viewModel.viewModelScope.launch(Dispatchers.IO) { TorStationsLoader(viewModel).run() }
            }
            is ApiEmpty -> { viewModel.stationsData.postValue(emptyList()); viewModel.loadingData.postValue(false) }
        }
    } catch (e: Exception) {
        viewModel.errorMessageData.postValue("Failed to load Tor stations: " + e.message)
        viewModel.loadingData.postValue(false)
    }
}
