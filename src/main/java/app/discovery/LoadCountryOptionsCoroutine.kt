/*
 * Loads the country list from the view model's station API client into countryOptionsData.
 */
package app.discovery

import app.radio.station.CountryInfo
import app.radio.station.StationError
import app.radio.station.StationResult
import app.radio.station.StationsSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A disabled API publishes an empty list without a request. Results are sorted by name. A
 * StationError leaves countryOptionsData unchanged.
 */
internal suspend fun loadCountryOptionsCoroutine(viewModel: StationViewModel) {
    val stationRepository = viewModel.stationRepository
    val stationApiClient = stationRepository.api
    val result: StationResult<List<CountryInfo>> = if (!stationApiClient.isDisabled()) {
        // Only the fetch runs on the IO dispatcher; the caller's context resumes for the publish
        // step.
        withContext(Dispatchers.IO) { stationApiClient.fetchCountries() }
    } else {
        StationsSuccess(emptyList())
    }
    if (result is StationsSuccess) {
        // The list is published with postValue rather than by setting value; sortedWith is stable,
        // so equal names keep their fetched order.
        viewModel.countryOptionsData.postValue(result.stations.sortedWith(compareBy { it.name }))
        return
    }
    if (result !is StationError) {
        // A result that is neither a success nor a StationError throws here, which makes the
        // two-way branch exhaustive.
        throw NoWhenBranchMatchedException()
    }
}
