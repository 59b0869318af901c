/*
 * Fills the discovery shelves with one repository query per shelf, each asking for 10 stations.
 * The calls run one after another in the caller's coroutine. Only a StationsSuccess result is
 * posted; any other result leaves that shelf's LiveData unchanged. The countries loading flag is
 * cleared at the end, however many queries succeeded. If a repository call throws, the remaining
 * queries are skipped and the flag is not cleared.
 */
package app.discovery

import app.radio.station.StationsSuccess

internal suspend fun preloadCountryStationsCoroutine(viewModel: StationViewModel) {
    val stationRepository = viewModel.stationRepository
    
    // Preload US
    val usStations = stationRepository.stationsByCountryCode("US", 10, 0)
    if (usStations is StationsSuccess) {
        viewModel.usaStationsData.postValue(usStations.stations)
    }
    
    // Preload German
    val deStations = stationRepository.stationsByCountryCode("DE", 10, 0)
    if (deStations is StationsSuccess) {
        viewModel.germanyStationsData.postValue(deStations.stations)
    }
    
    // Preload Spanish
    val spanishStations = stationRepository.stationsByLanguage("spanish", 10, 0)
    if (spanishStations is StationsSuccess) {
        viewModel.spanishStationsData.postValue(spanishStations.stations)
    }
    
    // Preload French
    val frenchStations = stationRepository.stationsByLanguage("french", 10, 0)
    if (frenchStations is StationsSuccess) {
        viewModel.frenchStationsData.postValue(frenchStations.stations)
    }
    
    // Preload trending
    val recentChanged = stationRepository.recentlyChanged(10, 0)
    if (recentChanged is StationsSuccess) {
        viewModel.trendingStationsData.postValue(recentChanged.stations)
    }
    
    // Preload voted
    val topVoted = stationRepository.topVoted(10, 0)
    if (topVoted is StationsSuccess) {
        viewModel.topVotedStationsData.postValue(topVoted.stations)
    }
    
    // Preload popular
    val topClicked = stationRepository.topClicked(10, 0)
    if (topClicked is StationsSuccess) {
        viewModel.popularStationsData.postValue(topClicked.stations)
    }
    
    // Preload new
    val recentlyClicked = stationRepository.recentlyChanged(10, 10)
    if (recentlyClicked is StationsSuccess) {
        viewModel.newStationsData.postValue(recentlyClicked.stations)
    }
    
    // Mark countries as loaded
    viewModel.countriesLoadingData.postValue(false)
}
