/*
 * Runs one registry search for the query, narrowed by the selected network scope and the genre
 * text and capped at 100 results. Success publishes the mapped stations and clears the loading
 * flag. An API error or a thrown exception posts a prefixed message and also clears loading. All
 * updates use postValue, so this may run off the main thread.
 */
package app.discovery

import app.radio.mapping.toRemoteStation
import radio.registry.ApiEmpty
import radio.registry.ApiSuccess
import radio.registry.ApiError

// Searches the station registry with the current filter and publishes the results or the error
suspend fun searchStationsCoroutine(viewModel: StationViewModel, query: String) {
                            try {
                                // Only the TOR and I2P scopes pass a network; any other scope, or
                                // a null one, searches without it.
                                val network = when (viewModel.filterModeData.value) {
                                    FilterScope.TOR -> "tor"
                                    FilterScope.I2P -> "i2p"
                                    else -> null
                                }
                                val genre = viewModel.filterTextData.value
                                val response = viewModel.registryRepository.client.search(query, network, genre, 100)
                                // An empty response changes nothing, so the loading flag stays as
                                // it was.
                                when (response) {
                                    is ApiSuccess -> {
                                        viewModel.stationsData.postValue(response.value.map { it.toRemoteStation() })
                                        // A search delivers a single page, so further paging is
                                        // switched off.
                                        viewModel.canLoadMoreData.postValue(false)
                                        viewModel.loadingData.postValue(false)
                                    }
                                    is ApiError -> {
                                        viewModel.errorMessageData.postValue("Search failed: ${response.message}")
                                        viewModel.loadingData.postValue(false)
                                    }
                                    is ApiEmpty -> {}
                                }
                            } catch (e: Exception) {
                                viewModel.errorMessageData.postValue("Search failed: ${e.message}")
                                viewModel.loadingData.postValue(false)
                            }
}
