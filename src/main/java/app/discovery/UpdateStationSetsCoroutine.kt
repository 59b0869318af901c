package app.discovery

import app.radio.station.RemoteStation
import app.radio.station.deleteStationByUuid
import app.radio.station.markStationLiked
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Updates the repository and reverts the optimistic change of both id sets when it fails
suspend fun updateStationSetsCoroutine(wasLiked: Boolean, viewModel: StationViewModel, id: String, request: RemoteStation) {
                // Without wasLiked, a null history lookup drops the id from both sets.
                if (!wasLiked) {
                    // The history lookup runs on IO; deleteStationByUuid below runs on the caller's
                    // dispatcher.
                    val dbStation = withContext(Dispatchers.IO) { markStationLiked(viewModel.stationRepository, request) }
                    if (dbStation == null) {
                        viewModel.savedIdsData.value = (viewModel.savedIdsData.value ?: emptySet()).toMutableSet().apply { remove(id) }
                        viewModel.likedIdsData.value = (viewModel.likedIdsData.value ?: emptySet()).toMutableSet().apply { remove(id) }
                    }
                } else {
                    val removed = viewModel.stationRepository.deleteStationByUuid(id)
                    // With wasLiked, a false lookup puts the id back into both sets.
                    if (!removed) {
                        viewModel.savedIdsData.value = (viewModel.savedIdsData.value ?: emptySet()).toMutableSet().apply { add(id) }
                        viewModel.likedIdsData.value = (viewModel.likedIdsData.value ?: emptySet()).toMutableSet().apply { add(id) }
                    }
                }
}
