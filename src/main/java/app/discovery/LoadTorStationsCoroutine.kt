package app.discovery

import androidx.lifecycle.viewModelScope
import app.mapping.toStation
import app.radio.station.FilterCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import radio.registry.ApiEmpty
import radio.registry.ApiError
import radio.registry.ApiResponse
import radio.registry.ApiSuccess

/**
 * With filter text, searches with "tor"; otherwise fetches the full list. Any exception shows its
 * message and clears loading. ApiEmpty leaves every value unchanged.
 */
internal suspend fun loadTorStationsCoroutine(viewModel: StationViewModel) {
    try {
        val filterText = viewModel.filterTextData.value
        val apiResponse: ApiResponse = if (filterText != null) {
            viewModel.settingsStore.searchStations(filterText, "tor")
        } else {
            viewModel.settingsStore.getStations(true)
        }
        when (apiResponse) {
            is ApiSuccess -> {
                val stations = apiResponse.stations.map { it.toStation() }
                viewModel.countryData.setValue(stations)
                // The whole result arrives at once, so paging is switched off.
                viewModel.canLoadMoreData.setValue(false)
                viewModel.loadingData.setValue(false)
            }
            is ApiError -> {
                // On ApiError, switches to all stations from offset 0 and leaves loading true
                // while TorStationsLoader runs on IO.
                viewModel.modeData.setValue(FilterCategory.ALL_STATIONS)
                viewModel.pageOffset = 0
                viewModel.loadingData.setValue(true)
                viewModel.viewModelScope.launch(Dispatchers.IO) { TorStationsLoader(viewModel) }
            }
            is ApiEmpty -> {}
            else -> throw NoWhenBranchMatchedException()
        }
    } catch (e: Exception) {
        viewModel.searchTextData.setValue("Failed to load Tor stations: " + e.message)
        viewModel.loadingData.setValue(false)
    }
}
