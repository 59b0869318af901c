/*
 * Fetches the language list through the view model's station API client and publishes the
 * filtered, sorted result to languageChoicesData; an error result publishes nothing.
 */
package app.discovery

import app.radio.station.StationError
import app.radio.station.StationsSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LanguageChoicesLoader(private val viewModel: StationViewModel) {

    suspend fun load() {
        val client = viewModel.stationRepository.api
        // A disabled client clears the popular list without a network call.
        val result = if (client.isDisabled()) {
            StationsSuccess(emptyList())
        } else {
            // The request runs on the IO dispatcher, and the rest of load resumes in the caller's
            // context.
            withContext(Dispatchers.IO) { client.fetchLanguages() }
        }
        // sortedByDescending is stable, so languages with equal counts keep the order the API gave
        // them.
        when (val r = result) {
            is StationsSuccess -> {
                // Keeps stations with a count of at least 10, highest first. For example, counts
                // 5, 12 and 30 give 30, 12. An error leaves the previous list.
                viewModel.languageChoicesData.value = r.stations.filter { it.stationCount >= 10 }.sortedByDescending { it.stationCount }
            }
            is StationError -> Unit
        }
    }
}
