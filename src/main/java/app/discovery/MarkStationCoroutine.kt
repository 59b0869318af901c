package app.discovery

import app.radio.station.RemoteStation
import app.radio.station.resolveStationId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Stores the station on the IO dispatcher and marks it as favorite when it got an id
suspend fun markStationCoroutine(viewModel: StationViewModel, request: RemoteStation) {
                    // Only the repository call runs on IO; the set update after it runs back on
                    // the caller's dispatcher.
                    val dbStationId = withContext(Dispatchers.IO) {
                        viewModel.stationRepository.resolveStationId(request)
                    }
                    // A null id leaves favorites untouched, and likedIdsData is never changed
                    // here.
                    if (dbStationId != null) {
                        viewModel.savedIdsData.value = (viewModel.savedIdsData.value ?: emptySet()).toMutableSet().apply { add(request.uuid) }
                    }
}
