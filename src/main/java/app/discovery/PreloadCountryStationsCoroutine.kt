package app.discovery

import app.radio.station.StationsSuccess

/**
 * Runs eight requests in sequence, ten stations each. A result that is not StationsSuccess leaves
 * its LiveData untouched, and the later requests still run. countriesLoadingData is cleared after
 * all of them.
 */
internal suspend fun preloadCountryStationsCoroutine(viewModel: StationViewModel) {
    val stationRepository = viewModel.stationRepository
    
    // Preload favorites
    val usStations = stationRepository.stationsByCountryCode("US", 10, 0)
    if (usStations is StationsSuccess) {
        viewModel.favoritesData.postValue(usStations.stations)
    }
    
    // Preload recent
    val deStations = stationRepository.stationsByCountryCode("DE", 10, 0)
    if (deStations is StationsSuccess) {
        viewModel.recentData.postValue(deStations.stations)
    }
    
    // Preload featured
    val spanishStations = stationRepository.stationsByLanguage("spanish", 10, 0)
    if (spanishStations is StationsSuccess) {
        viewModel.featuredData.postValue(spanishStations.stations)
    }
    
    // Preload popular
    val frenchStations = stationRepository.stationsByLanguage("french", 10, 0)
    if (frenchStations is StationsSuccess) {
        viewModel.popularData.postValue(frenchStations.stations)
    }
    
    // Preload nearby
    val recentChanged = stationRepository.recentlyChanged(10, 0)
    if (recentChanged is StationsSuccess) {
        viewModel.nearbyData.postValue(recentChanged.stations)
    }
    
    // Preload voted
    val topVoted = stationRepository.topVoted(10, 0)
    if (topVoted is StationsSuccess) {
        viewModel.votedData.postValue(topVoted.stations)
    }
    
    // Preload newest
    val topClicked = stationRepository.topClicked(10, 0)
    if (topClicked is StationsSuccess) {
        viewModel.newestData.postValue(topClicked.stations)
    }
    
    // Preload clicked
    val recentlyClicked = stationRepository.recentlyChanged(10, 10)
    if (recentlyClicked is StationsSuccess) {
        viewModel.clickedData.postValue(recentlyClicked.stations)
    }
    
    // Mark countries as loaded
    viewModel.countriesLoadingData.postValue(false)
}
