/*
 * Builds one page of stations for the current FilterCategory, sending each mode to a repository
 * call or a raw API endpoint. It then narrows the page on the client by the tag, country and
 * language filters and either replaces stationsData or extends it. LiveData is written through
 * .value, which LiveData only permits on the main thread, so callers must run it there; only
 * browse history is moved to Dispatchers.IO. pageSize and pageOffset are read here but never
 * advanced.
 */
package app.discovery

import app.radio.station.FilterCategory
import app.radio.station.RemoteStation
import app.radio.station.loadBrowseHistory
import app.radio.station.StationError
import app.radio.station.StationResult
import app.radio.station.StationsSuccess
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the requested station search for the current filter mode and publishes
 * results/errors back into LiveData.
 */
internal suspend fun StationViewModel.runStationSearch(append: Boolean) {
    // Loading is raised and any earlier error is cleared before the request, so a stale message
    // does not sit beside new results.
    loadingData.value = true
    errorMessageData.value = null

    val mode = modeData.value
    val stationResult: StationResult<List<RemoteStation>> = when (mode) {
        FilterCategory.ALL_STATIONS -> {
            val tag = tagFilterData.value
            val country = countryFilterData.value
            val language = languageFilterData.value
            // The first argument is null, so no name query is sent; tag, country and language pass
            // as optional server filters and are null when unset.
            stationRepository.searchStations(
                null,
                tag = tag?.name,
                countryCode = country?.iso3166_1,
                language = language?.name,
                limit = pageSize,
                offset = pageOffset
            )
        }

        FilterCategory.RECENT_CHANGES -> {
            stationRepository.recentlyChanged(limit = pageSize, offset = pageOffset)
        }

        FilterCategory.TOP_CLICKED -> {
            stationRepository.topClicked(limit = pageSize, offset = pageOffset)
        }

        FilterCategory.TOP_VOTED -> {
            stationRepository.topVoted(limit = pageSize, offset = pageOffset)
        }

        FilterCategory.BY_COUNTRY -> {
            val country = countryFilterData.value
            if (country != null) {
                stationRepository.stationsByCountryCode(country.iso3166_1, limit = pageSize, offset = pageOffset)
            } else {
                // Modes that need a selection return a StationError without calling the server,
                // which ends in the error branch below.
                StationError("No country selected", null)
            }
        }

        FilterCategory.BY_TAG -> {
            val tag = tagFilterData.value
            if (tag != null) {
                // URLEncoder form-encodes spaces as "+", but a path segment needs "%20"; for
                // example, the tag "hip hop" becomes "hip%20hop".
                val encoded = URLEncoder.encode(tag.name, "UTF-8").replace("+", "%20")
                val endpoint = "/stations/bytag/$encoded?limit=${pageSize}&offset=${pageOffset}"
                // Vote ordering in descending order and hiding of broken stations are appended to
                // the raw endpoint.
                stationRepository.api.fetchStations(endpoint + "&order=votes&reverse=true&hidebroken=true")
            } else {
                StationError("No tag selected", null)
            }
        }

        FilterCategory.BY_LANGUAGE -> {
            val language = languageFilterData.value
            if (language != null) {
                stationRepository.stationsByLanguage(language.name, limit = pageSize, offset = pageOffset)
            } else {
                StationError("No language selected", null)
            }
        }

        FilterCategory.BROWSE_HISTORY -> {
            // Browse history loads on the IO dispatcher, and its result returns to the caller's
            // context.
            withContext(Dispatchers.IO) { stationRepository.loadBrowseHistory() }
        }

        FilterCategory.SEARCH -> {
            val query = searchInputData.value
            if (!query.isNullOrBlank()) {
                // Blank queries, including whitespace-only ones, never reach searchStations.
                searchStations(query, pageSize, pageOffset)
            } else {
                StationError("Empty search query", null)
            }
        }

        FilterCategory.RANDOM -> {
            stationRepository.api.fetchStations("/stations/search?limit=${pageSize}&offset=${pageOffset}&order=random&hidebroken=true")
        }

        null -> StationError("No category selected", null)
    }

    when (stationResult) {
        is StationsSuccess -> {
            val fetchedStations = stationResult.stations
            val fetchedCount = fetchedStations.size
            // TOP_VOTED records every fetched id in pendingStationIds. TOP_CLICKED then drops any
            // station whose id is in that set, so stations already seen in top-voted pages do not
            // appear in top-clicked pages.
            if (modeData.value == FilterCategory.TOP_VOTED) {
                fetchedStations.forEach { pendingStationIds.add(it.id) }
            }

            val filteredStations = if (modeData.value == FilterCategory.TOP_CLICKED && pendingStationIds.isNotEmpty()) {
                fetchedStations.filterNot { pendingStationIds.contains(it.id) }
            } else {
                fetchedStations
            }

            val currentMode = modeData.value
            // In tag mode the server has already applied the tag, so the tag filter runs only in
            // the other modes. It is a case-insensitive match of the tag text against station
            // tags.
            val clickedFilteredStations = if (currentMode == FilterCategory.BY_TAG) {
                filteredStations
            } else {
                tagFilterData.value?.let { tag ->
                    val target = tag.name.lowercase()
                    filteredStations.filter { it.tags.lowercase().contains(target) }
                } ?: filteredStations
            }

            val countryFilteredStations = if (currentMode == FilterCategory.BY_COUNTRY) {
                clickedFilteredStations
            } else {
                // A station passes the country filter if its lowercased code equals the selected
                // ISO code, or if its country text contains the selected name. For example, ISO
                // "DE" keeps a station with code "de" even when its country text is blank.
                countryFilterData.value?.let { country ->
                    val code = country.iso3166_1.lowercase()
                    val name = country.name.lowercase()
                    clickedFilteredStations.filter {
                        it.countryCode.lowercase() == code || it.country.lowercase().contains(name)
                    }
                } ?: clickedFilteredStations
            }

            val finalStations = if (currentMode == FilterCategory.BY_LANGUAGE) {
                countryFilteredStations
            } else {
                languageFilterData.value?.let { language ->
                    val target = language.name.lowercase()
                    // Language is a substring match, so the language "english" also keeps stations
                    // whose language text is "english,spanish".
                    countryFilteredStations.filter { it.language.lowercase().contains(target) }
                } ?: countryFilteredStations
            }

            if (append) {
                val current = stationsData.value ?: emptyList()
                // Appending concatenates the filtered batch after the existing list and does not
                // remove duplicates.
                stationsData.value = current + finalStations
            } else {
                stationsData.value = finalStations
            }
            // This compares the unfiltered fetch size with pageSize. With a pageSize of 50, a full
            // page filtered down to 12 still reports more to load, while 49 fetched ends paging.
            canLoadMoreData.value = fetchedCount >= pageSize
            // Only this batch is passed, not the combined list, even when appending.
            refreshStationStates(finalStations)
            loadingData.value = false
        }
        is StationError -> {
            errorMessageData.value = stationResult.message
            // Any error stops further paging.
            canLoadMoreData.value = false
            loadingData.value = false
        }
    }
}
