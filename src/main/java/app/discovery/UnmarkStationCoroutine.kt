package app.discovery

import app.radio.station.StationRequest
import app.radio.station.deleteStationByUuid

// Drops the station from both id sets once the repository reports it removed
suspend fun unmarkStationCoroutine(viewModel: StationViewModel, request: StationRequest) {
                    val isStored = viewModel.stationRepository.hasStation(request.uuid)
                    // Both sets change only when hasStation returns true; otherwise they stay
                    // as they were.
                    if (isStored) {
                        // A null set counts as empty.
                        viewModel.savedIdsData.value = (viewModel.savedIdsData.value ?: emptySet()).toMutableSet().apply { remove(request.uuid) }
                        viewModel.likedIdsData.value = (viewModel.likedIdsData.value ?: emptySet()).toMutableSet().apply { remove(request.uuid) }
                    }
}
