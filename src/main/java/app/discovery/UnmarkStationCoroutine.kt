package app.discovery

import app.radio.station.RemoteStation
import app.radio.station.deleteStationByUuid

// Drops the station from both id sets once the repository reports it removed
suspend fun unmarkStationCoroutine(viewModel: StationViewModel, request: RemoteStation) {
                    val removed = viewModel.stationRepository.deleteStationByUuid(request.uuid)
                    // Both sets change only when deleteStationByUuid returns true; otherwise they stay
                    // as they were.
                    if (removed) {
                        // A null set counts as empty.
                        viewModel.savedIdsData.value = (viewModel.savedIdsData.value ?: emptySet()).toMutableSet().apply { remove(request.uuid) }
                        viewModel.likedIdsData.value = (viewModel.likedIdsData.value ?: emptySet()).toMutableSet().apply { remove(request.uuid) }
                    }
}
