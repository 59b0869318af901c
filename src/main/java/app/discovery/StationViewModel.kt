/*
 * Holds all state for the station discovery screen as pairs of LiveData and turns user actions
 * into loads. Each entry point, such as search, a filter or a privacy scope, sets modeData and
 * filterModeData and resets pageOffset, usually emptying stationsData too. It then either calls
 * loadStations, which waits on forced Tor routing and keeps one job in filterJob, or launches a
 * scope loader on Dispatchers.IO. Favourite state lives in savedIdsData and likedIdsData as sets
 * of station uuids: toggleFavorite changes them at once, and refreshStationStates reconciles them
 * with the repository. A Tor state listener reruns loadFilterOptions when Tor connects after a
 * forced-Tor warning.
 */
package app.discovery

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.radio.station.CountryInfo
import app.radio.station.FilterCategory
import app.radio.station.LanguageInfo
import app.radio.station.StationRepository
import app.radio.station.RemoteStation
import app.radio.station.StationResult
import app.radio.station.StationError
import app.radio.station.getStationsByUuids
import app.radio.station.StationsSuccess
import app.radio.station.TagInfo
import app.tor.TorManager
import app.tor.TorState
import com.opensource.i2pradio.data.RadioStation
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import radio.registry.ApiStation
import radio.registry.RadioRegistryRepository

/**
 * Holds the discovery screen state. Every public method assigns LiveData values directly, so they
 * must be called on the main thread. Work on Dispatchers.IO publishes with postValue.
 */
class StationViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Both repositories are built from the application passed to this view model, so they are
     * created once per view model.
     */
    val stationRepository = StationRepository(application)
    val registryRepository = RadioRegistryRepository(application)

    /**
     * The kind of list shown. It starts as ALL_STATIONS, and each entry point sets it before
     * loading.
     */
    val modeData = MutableLiveData(FilterCategory.ALL_STATIONS)
    val stationsData = MutableLiveData<List<RemoteStation>>(emptyList())
    /**
     * Each *View property is the same object as its *Data field, exposed as read-only LiveData so
     * observers cannot set it.
     */
    val stationsView: LiveData<List<RemoteStation>> = stationsData
    val loadingData = MutableLiveData(false)
    val loadingView: LiveData<Boolean> = loadingData
    val errorMessageData = MutableLiveData<String?>(null)
    val errorMessageView: LiveData<String?> = errorMessageData
    val torPendingData = MutableLiveData(false)
    val torPendingView: LiveData<Boolean> = torPendingData

    /**
     * Written only by search, which stores the last query even when it is blank.
     */
    val searchInputData = MutableLiveData("")
    val countryFilterData = MutableLiveData<CountryInfo?>(null)
    val countryFilterView: LiveData<CountryInfo?> = countryFilterData
    val tagFilterData = MutableLiveData<TagInfo?>(null)
    val tagFilterView: LiveData<TagInfo?> = tagFilterData
    val languageFilterData = MutableLiveData<LanguageInfo?>(null)
    val languageFilterView: LiveData<LanguageInfo?> = languageFilterData
    /**
     * The text filter applied inside a privacy scope. The switch methods and reloadCurrent decide
     * whether it survives a reload.
     */
    val filterTextData = MutableLiveData<String?>(null)
    val filterTextView: LiveData<String?> = filterTextData
    /**
     * NONE means no privacy scope. isFiltering compares against it, and search, reloadCurrent,
     * setSearchText and retryCurrent branch on it.
     */
    val filterModeData = MutableLiveData(FilterScope.NONE)
    val filterModeView: LiveData<FilterScope> = filterModeData

    val countryOptionsData = MutableLiveData<List<CountryInfo>>(emptyList())
    val countryOptionsView: LiveData<List<CountryInfo>> = countryOptionsData
    val tagOptionsData = MutableLiveData<List<TagInfo>>(emptyList())
    val tagOptionsView: LiveData<List<TagInfo>> = tagOptionsData
    val languageOptionsData = MutableLiveData<List<LanguageInfo>>(emptyList())
    val languageOptionsView: LiveData<List<LanguageInfo>> = languageOptionsData

    /**
     * filterByLanguageName searches this list rather than languageOptionsData, while
     * filterByCountryName searches countryOptionsView.
     */
    val languageChoicesData = MutableLiveData<List<LanguageInfo>>(emptyList())
    val languageChoicesView: LiveData<List<LanguageInfo>> = languageChoicesData
    /**
     * Within this class, only showTopVoted touches this set, and it only clears it.
     */
    val pendingStationIds = mutableSetOf<String>()

    /**
     * Once-guard for loadFilterOptions. After the first run, only a forced call gets past it.
     */
    var refreshStarted = false
    /**
     * Set by loadFilterOptions when forced Tor routing is on but Tor is not connected.
     * torStateListener reads it and clears it.
     */
    var torWarningNeeded = false
    /**
     * The single running station load started by loadStations. A new load or onCleared cancels it.
     */
    var filterJob: Job? = null

    val usaStationsData = MutableLiveData<List<RemoteStation>>(emptyList())
    val usaStationsView: LiveData<List<RemoteStation>> = usaStationsData
    val germanyStationsData = MutableLiveData<List<RemoteStation>>(emptyList())
    val germanyStationsView: LiveData<List<RemoteStation>> = germanyStationsData
    val spanishStationsData = MutableLiveData<List<RemoteStation>>(emptyList())
    val spanishStationsView: LiveData<List<RemoteStation>> = spanishStationsData
    val frenchStationsData = MutableLiveData<List<RemoteStation>>(emptyList())
    val frenchStationsView: LiveData<List<RemoteStation>> = frenchStationsData
    val trendingStationsData = MutableLiveData<List<RemoteStation>>(emptyList())
    val trendingStationsView: LiveData<List<RemoteStation>> = trendingStationsData
    val topVotedStationsData = MutableLiveData<List<RemoteStation>>(emptyList())
    val topVotedStationsView: LiveData<List<RemoteStation>> = topVotedStationsData
    val popularStationsData = MutableLiveData<List<RemoteStation>>(emptyList())
    val popularStationsView: LiveData<List<RemoteStation>> = popularStationsData
    val newStationsData = MutableLiveData<List<RemoteStation>>(emptyList())
    val newStationsView: LiveData<List<RemoteStation>> = newStationsData
    /**
     * The Tor and I2P lists hold registry ApiStation objects, not RemoteStation like the lists
     * above.
     */
    val torStationsData = MutableLiveData<List<ApiStation>>(emptyList())
    val torStationsView: LiveData<List<ApiStation>> = torStationsData
    val i2pStationsData = MutableLiveData<List<ApiStation>>(emptyList())
    val i2pStationsView: LiveData<List<ApiStation>> = i2pStationsData
    /**
     * Starts true, and every run of loadFilterOptions that passes its guard sets it true again.
     */
    val torLoadingData = MutableLiveData(true)
    val errorData = MutableLiveData<String?>(null)
    /**
     * applyApiSettings writes these three flags. bothDisabledData is true only when both of the
     * other two are true.
     */
    val apiDisabledData = MutableLiveData(false)
    val registryDisabledData = MutableLiveData(false)
    val registryDisabledView: LiveData<Boolean> = registryDisabledData
    val bothDisabledData = MutableLiveData(false)
    val genres = MutableLiveData<List<String>>(emptyList())
    /**
     * The listener is built with this view model, so it must be unregistered in onCleared.
     */
    private val torStateListener: (TorState) -> Unit = { state ->
        // When Tor connects, a filter load that waited for it runs again; the flag is cleared
        // first so the reload runs once per pending warning.
        if (state == TorState.CONNECTED && torWarningNeeded) {
            torWarningNeeded = false
            refreshStarted = false
            // force is true, so the refreshStarted guard cannot skip this reload.
            loadFilterOptions(true)
        }
    }
    /**
     * Starts true, and loadCountries raises it again whenever it passes its once-guard.
     */
    val countriesLoadingData = MutableLiveData(true)
    @JvmField
    var pageOffset = 0
    val canLoadMoreData = MutableLiveData(true)
    /**
     * The page size for station lists. Entry points reset pageOffset to 0 so the next load starts
     * at the first page.
     */
    val pageSize = 50
    /**
     * Once-guard for loadCountries. It is set before the coroutine starts, so a second call during
     * the load also returns early.
     */
    var countriesRequested = false

    /**
     * The code here never edits these sets in place. It copies, edits and publishes a new set, so
     * observers always receive a new value.
     */
    val savedIdsData = MutableLiveData<Set<String>>(emptySet())
    val savedIdsView: LiveData<Set<String>> = savedIdsData
    val likedIdsData = MutableLiveData<Set<String>>(emptySet())
    val likedIdsView: LiveData<Set<String>> = likedIdsData

    /**
     * The API flags are published before resetToAllStations starts the first load.
     */
    init {
        // Kotlin runs property initializers and init blocks in declaration order. This block must
        // therefore stay below every field it and its calls use, such as torStateListener,
        // pageOffset and the id sets.
        TorManager.addStateListener(torStateListener, false)
        // The countries and filter-option loads are guarded, so these first calls run only once
        // unless forced.
        applyApiSettings()
        // Loads the plain list right away. If forced Tor is not connected, loadStations only
        // raises torPendingData.
        resetToAllStations()

        // Each launch runs on viewModelScope's main dispatcher. The four coroutines run
        // independently and finish in no fixed order.
        viewModelScope.launch {
            groupTracksByGenre()
        }
        viewModelScope.launch {
            LanguageChoicesLoader(this@StationViewModel).load()
        }
        viewModelScope.launch {
            loadCountryOptionsCoroutine(this@StationViewModel)
        }
        viewModelScope.launch {
            loadGenres()
        }
        // Not forced, so a later unforced call does nothing.
        loadCountries(false)
        // This sets refreshStarted, so later unforced calls return early. Only a forced call, such
        // as the one from the Tor listener, runs it again.
        loadFilterOptions(false)
    }

    fun loadStationsAsync() {
        // This job is not kept in filterJob, so loadStations neither waits for it nor cancels it.
        viewModelScope.launch(Dispatchers.IO) {
            combineAndDedupe()
        }
    }

    fun clearFilterState() {
        // Only the privacy scope and the text filter are cleared. The tag, country and language
        // filters and modeData stay as they were.
        filterModeData.value = FilterScope.NONE
        filterTextData.value = null
    }

    /**
     * Each call resets paging and empties the list before deciding what to load.
     */
    fun search(query: String) {
        searchInputData.value = query
        modeData.value = FilterCategory.SEARCH
        pageOffset = 0
        stationsData.value = emptyList()
        // isNotBlank treats a query of only spaces like an empty one, so "  " takes the blank
        // branches below.
        if (query.isNotBlank()) {
            // A privacy scope is active, so the query is searched inside it instead of through
            // loadStations.
            if (isFiltering()) {
                loadingData.value = true
                val capturedQuery = query
                viewModelScope.launch(Dispatchers.IO) {
                    searchStationsCoroutine(this@StationViewModel, capturedQuery)
                }
            } else {
                // With no scope active, loadStations runs with modeData already set to SEARCH.
                loadStations(false)
            }
        } else if (isFiltering()) {
            // A blank query inside a scope reloads that scope, which replaces SEARCH with
            // ALL_STATIONS and clears the tag, country and language filters. For example, with
            // scope TOR and query "", the Tor list loads with those filters gone.
            when (filterModeData.value) {
                FilterScope.I2P -> switchToI2p()
                FilterScope.TOR -> switchToTor()
                FilterScope.ALL_PRIVACY -> switchToAllPrivacy()
                else -> {}
            }
        } else {
            // A blank query with no scope falls back to the active filter, checked in the order
            // tag, country, language. With no filter set, nothing is loaded and the list stays
            // empty.
            val noFilter = countryFilterData.value == null &&
                languageFilterData.value == null && tagFilterData.value == null
            if (!noFilter) {
                // If both a tag and a country are set, only the first branch runs: modeData
                // becomes BY_TAG and the country value stays as it is.
                when {
                    tagFilterData.value != null -> {
                        modeData.value = FilterCategory.BY_TAG
                        loadStations(false)
                    }
                    countryFilterData.value != null -> {
                        modeData.value = FilterCategory.BY_COUNTRY
                        loadStations(false)
                    }
                    languageFilterData.value != null -> {
                        modeData.value = FilterCategory.BY_LANGUAGE
                        loadStations(false)
                    }
                }
            }
        }
    }

    /**
     * The station uuid is the id. The current state comes from likedIdsData, not
     * savedIdsData.
     */
    fun toggleFavorite(station: RemoteStation) {
        val id = station.uuid
        // A null set counts as not liked, so the first tap on any station adds it.
        val isLiked = likedIdsData.value?.contains(id) == true
        val newSavedIds = savedIdsData.value?.toMutableSet() ?: mutableSetOf()
        val newLikedIds = likedIdsData.value?.toMutableSet() ?: mutableSetOf()

        // A liked id leaves both sets. An unliked id joins both, even if it was already saved but
        // not liked.
        if (isLiked) {
            newSavedIds.remove(id)
            newLikedIds.remove(id)
        } else {
            newSavedIds.add(id)
            newLikedIds.add(id)
        }

        // Both sets are updated before the coroutine runs, so the UI changes right away.
        savedIdsData.value = newSavedIds
        likedIdsData.value = newLikedIds

        viewModelScope.launch {
            // isLiked holds the state before the toggle, so the coroutine receives the old state,
            // not the new one.
            updateStationSetsCoroutine(isLiked, this@StationViewModel, id, station)
        }
    }

    override fun onCleared() {
        // The listener holds this view model, so it is removed here.
        filterJob?.cancel()
        TorManager.removeStateListener(torStateListener)
    }

    fun filterByTag(tag: TagInfo?) {
        tagFilterData.value = tag
        // A null tag keeps modeData and still reloads. filterByCountry and filterByLanguage
        // instead stop after emptying the list.
        if (tag != null) {
            modeData.value = FilterCategory.BY_TAG
        }
        pageOffset = 0
        stationsData.value = emptyList()
        loadStations(false)
    }

    fun reloadCurrent() {
        // The text filter is cleared first, so the scope reload below starts unfiltered. With
        // scope NONE nothing reloads, but the text is still cleared.
        filterTextData.value = null
        when (filterModeData.value) {
            FilterScope.I2P -> switchToI2p()
            FilterScope.TOR -> switchToTor()
            FilterScope.ALL_PRIVACY -> switchToAllPrivacy()
            else -> {}
        }
    }

    /**
     * resetPage is passed through to the coroutine. Paging state is reset by the callers.
     */
    fun loadStations(replace: Boolean) {
        val context = getApplication<Application>()
        val prefs = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
        // The force flags count only when embedded Tor is enabled. With it off, the load goes
        // ahead even if a force flag is set.
        if (prefs.getBoolean("embedded_tor_enabled", false)) {
            val torAll = prefs.getBoolean("force_tor_all", false)
            val torExceptI2p = prefs.getBoolean("force_tor_except_i2p", false)
            // Forced Tor routing without a running Tor connection: wait instead of leaking requests
            if ((torAll || torExceptI2p) && !TorManager.isConnected()) {
                // This return comes before filterJob is touched, so a load that is already running
                // is not cancelled.
                torPendingData.value = true
                return
            }
        }
        // Cleared on every load that passes the check, so a load after Tor connects drops the
        // waiting state.
        torPendingData.value = false

        // Only one station load runs at a time. A new load cancels the previous one.
        filterJob?.cancel()
        val captured = replace
        // Runs on the main dispatcher and hands replace to runStationSearch as captured.
        filterJob = viewModelScope.launch {
            runStationSearch(captured)
        }
    }

    /**
     * A null country clears the filter and empties the list without reloading.
     */
    fun filterByCountry(country: CountryInfo?) {
        countryFilterData.value = country
        if (country != null) {
            // A null country leaves modeData unchanged.
            modeData.value = FilterCategory.BY_COUNTRY
        }
        pageOffset = 0
        stationsData.value = emptyList()
        if (country != null) {
            loadStations(false)
        }
    }

    /**
     * A null language clears the filter and empties the list without reloading.
     */
    fun filterByLanguage(language: LanguageInfo?) {
        languageFilterData.value = language
        if (language != null) {
            modeData.value = FilterCategory.BY_LANGUAGE
        }
        pageOffset = 0
        stationsData.value = emptyList()
        if (language != null) {
            loadStations(false)
        }
    }

    fun setSearchText(text: String?) {
        filterTextData.value = text
        // With scope NONE, the text is only stored. Nothing reloads until a scope is chosen.
        when (filterModeData.value) {
            FilterScope.I2P -> switchToI2p()
            FilterScope.TOR -> switchToTor()
            // This does not call switchToAllPrivacy, which would reset filterTextData to null and
            // drop the text just set.
            FilterScope.ALL_PRIVACY -> {
                modeData.value = FilterCategory.ALL_STATIONS
                pageOffset = 0
                loadingData.value = true
                viewModelScope.launch(Dispatchers.IO) {
                    // text is passed on as given, including null.
                    lookupStations(text)
                }
            }
            else -> {}
        }
    }

    fun isFiltering(): Boolean = filterModeData.value != FilterScope.NONE

    /**
     * Unlike switchToI2p and switchToTor, this also clears the text filter.
     */
    fun switchToAllPrivacy() {
        modeData.value = FilterCategory.ALL_STATIONS
        filterModeData.value = FilterScope.ALL_PRIVACY
        tagFilterData.value = null
        countryFilterData.value = null
        languageFilterData.value = null
        filterTextData.value = null
        // The switch methods do not empty stationsData, so the old list stays until the loader
        // publishes a new one.
        pageOffset = 0
        // loadingData is set on the main thread before the IO work starts, so observers see the
        // loading state before any result arrives.
        loadingData.value = true
        viewModelScope.launch(Dispatchers.IO) {
            loadPrivacyStations()
        }
    }

    fun resetToAllStations() {
        modeData.value = FilterCategory.ALL_STATIONS
        // The scope and the text filter are cleared, but the tag, country and language filters
        // stay set.
        filterModeData.value = FilterScope.NONE
        filterTextData.value = null
        pageOffset = 0
        stationsData.value = emptyList()
        loadStations(false)
    }

    /**
     * The text filter is kept, so setSearchText can reapply it by calling this method.
     */
    fun switchToI2p() {
        modeData.value = FilterCategory.ALL_STATIONS
        filterModeData.value = FilterScope.I2P
        tagFilterData.value = null
        countryFilterData.value = null
        languageFilterData.value = null
        pageOffset = 0
        loadingData.value = true
        viewModelScope.launch(Dispatchers.IO) {
            loadI2pStations()
        }
    }

    fun switchToTor() {
        modeData.value = FilterCategory.ALL_STATIONS
        // Same steps as switchToI2p, except that the loader is a helper that receives this view
        // model.
        filterModeData.value = FilterScope.TOR
        tagFilterData.value = null
        countryFilterData.value = null
        languageFilterData.value = null
        pageOffset = 0
        loadingData.value = true
        viewModelScope.launch(Dispatchers.IO) {
            loadTorStationsCoroutine(this@StationViewModel)
        }
    }

    fun filterByCountryName(name: String) {
        // The name is matched against countryCode. If nothing matches, a CountryInfo is built from
        // the raw name with a count of 0.
        val option = countryOptionsView.value?.find { it.iso3166_1 == name }
        // Options are compared on iso3166_1 with exact case. The fallback CountryInfo(name, name,
        // 0) puts the raw name in its first two fields.
        if (option != null) {
            filterByCountry(option)
        } else {
            filterByCountry(CountryInfo(name, name, 0))
        }
    }

    /** A tag picked from the tag dialog; loadStations() then lists its stations from the first page. */
    fun selectTag(tag: TagInfo) {
        // Nothing is loaded here and modeData is left alone. Stations appear only after a separate
        // loadStations call.
        tagFilterData.value = tag
        pageOffset = 0
        stationsData.value = emptyList()
    }

    /**
     * Overload for callers without the replace flag. It always passes false.
     */
    fun loadStations() = loadStations(false)

    /** The genre dialog's filter: a picked label filters by that tag, none clears it. */
    fun setFilter(tag: String) = filterByTag(TagInfo(tag, 0))

    /**
     * Passes null, which keeps modeData and reloads with no tag.
     */
    fun clearFilter() = filterByTag(null)

    fun filterByLanguageName(name: String) {
        // The match ignores case. If nothing matches, a LanguageInfo is built with a count of 0.
        val option = languageChoicesView.value?.find { it.name.equals(name, ignoreCase = true) }
        if (option != null) {
            filterByLanguage(option)
        } else {
            // For example, "GERMAN" matches an option named "german". A name that matches nothing
            // still filters, with a count of 0.
            filterByLanguage(LanguageInfo(name, 0))
        }
    }

    fun loadCountries(force: Boolean) {
        // Countries are requested once per view model unless force is true.
        if (countriesRequested && !force) return
        countriesRequested = true
        countriesLoadingData.value = true
        viewModelScope.launch {
            preloadCountryStationsCoroutine(this@StationViewModel)
        }
    }

    fun loadFilterOptions(force: Boolean) {
        // Unlike loadStations, an unready forced Tor only sets torWarningNeeded. Loading still
        // proceeds.
        if (refreshStarted && !force) return
        refreshStarted = true
        // Each run that passes the guard raises the loading flag and clears the last error before
        // the sources load.
        torLoadingData.value = true
        errorData.value = null

        val context = getApplication<Application>()
        val prefs = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
        if (prefs.getBoolean("embedded_tor_enabled", false)) {
            val torAll = prefs.getBoolean("force_tor_all", false)
            val torExceptI2p = prefs.getBoolean("force_tor_except_i2p", false)
            if ((torAll || torExceptI2p) && !TorManager.isConnected()) {
                // torStateListener reads this flag and forces this method to run again once Tor
                // reports CONNECTED.
                torWarningNeeded = true
            }
        }

        viewModelScope.launch {
            // loadSources runs even when the Tor warning was raised just above.
            loadSources()
        }
    }

    /**
     * Stations the repository resolves are added to savedIdsData. They are in likedIdsData
     * only when liked. Unresolved stations are removed from both sets. Stations not in the list
     * keep their current state.
     */
    internal suspend fun refreshStationStates(stations: List<RemoteStation>) {
        val newSavedIds = savedIdsData.value?.toMutableSet() ?: mutableSetOf()
        val newLikedIds = likedIdsData.value?.toMutableSet() ?: mutableSetOf()
        // One repository lookup covers every uuid in the list, and an empty list leaves the sets
        // unchanged. For example, with saved {a}, liked {a} and stations [a, b], where only b
        // resolves and is not liked, the result is saved {b} and liked {}.
        val resolved = stationRepository.getStationsByUuids(ArrayList(stations.map { it.uuid }))
        for (station in stations) {
            val id = station.uuid
            val resolvedStation: RadioStation? = resolved[id]
            if (resolvedStation != null) {
                newSavedIds.add(id)
                if (resolvedStation.isLiked) {
                    newLikedIds.add(id)
                } else {
                    newLikedIds.remove(id)
                }
            } else {
                newSavedIds.remove(id)
                newLikedIds.remove(id)
            }
        }
        // postValue is used because this can run off the main thread.
        savedIdsData.postValue(newSavedIds)
        likedIdsData.postValue(newLikedIds)
    }

    /**
     * The first page merges results from three lookups: name, tag and country. It then filters by
     * keywords, removes duplicates by name and trims to the limit.
     */
    internal suspend fun searchStations(query: String, limit: Int, offset: Int): StationResult<List<RemoteStation>> {
        val trimmed = query.trim()
        val tag = tagFilterData.value
        val country = countryFilterData.value
        // The language filter is not passed to any lookup below. It only appears in the error
        // text.
        val language = languageFilterData.value
        // Further pages only continue the plain name search
        if (offset > 0) {
            // Later pages skip the merge, the keyword filtering and the de-duplication. They
            // return the repository result as it is, errors included.
            return stationRepository.searchStations(
                name = trimmed,
                tag = tag?.name,
                countryCode = country?.iso3166_1,
                limit = limit,
                offset = offset
            )
        }
        // Words shorter than 2 characters are dropped. "a jazz fm" gives ["jazz", "fm"].
        val keywords = trimmed.split(Regex("\\s+")).filter { it.length >= 2 }
        val merged = mutableListOf<RemoteStation>()
        // A failed result from any lookup is ignored, so one lookup failing does not stop the
        // others.
        val byName = stationRepository.searchStations(
            name = trimmed,
            tag = tag?.name,
            countryCode = country?.iso3166_1,
            limit = limit,
            offset = 0
        )
        if (byName is StationsSuccess) {
            merged.addAll(byName.stations)
        }
        // Without a tag filter the query is also tried as a tag
        if (tag == null) {
            val byTag = stationRepository.searchStations(
                tag = trimmed,
                countryCode = country?.iso3166_1,
                limit = limit,
                offset = 0
            )
            if (byTag is StationsSuccess) {
                merged.addAll(byTag.stations)
            }
        }
        // A single keyword without a country filter is also tried as a country
        if (keywords.size == 1 && country == null) {
            // This lookup passes the query as a country name, not as countryCode, so a query like
            // "germany" can add stations from that country.
            val byCountry = stationRepository.searchStations(
                tag = tag?.name,
                country = trimmed,
                limit = limit,
                offset = 0
            )
            if (byCountry is StationsSuccess) {
                merged.addAll(byCountry.stations)
            }
        }
        // This error is returned only when all three lookups returned nothing or failed.
        if (merged.isEmpty()) {
            // For example, "jazz" with tag "rock" and no other filter gives: No stations found
            // for: jazz in genre 'rock'.
            val description = StringBuilder()
            description.append(trimmed)
            if (tag != null) {
                description.append(" in genre '" + tag.name + "'")
            }
            if (country != null) {
                description.append(" in country '" + country.name + "'")
            }
            if (language != null) {
                description.append(" in language '" + language.name + "'")
            }
            return StationError("No stations found for: " + description.toString(), null)
        }
        // Locale.ROOT keeps the lowercasing the same whatever the device locale is.
        val loweredKeywords = keywords.map { it.lowercase(Locale.ROOT) }
        // With one keyword or none, the merged list is kept unfiltered. A query like "a b", which
        // keeps no keywords, also skips the filtering step.
        var candidates: List<RemoteStation> = merged
        // Several keywords: every keyword must appear in the station's text
        if (loweredKeywords.size > 1) {
            candidates = merged.filter { station ->
                val text = station.name.lowercase(Locale.ROOT) + " " +
                    station.tags.lowercase(Locale.ROOT) + " " +
                    station.country.lowercase(Locale.ROOT)
                // contains is a substring test, so "jazz" also matches "acidjazz". For example,
                // "jazz fm" keeps a station named "Jazz FM" and drops one named "Jazz Radio" whose
                // tags and country lack "fm".
                loweredKeywords.all { text.contains(it) }
            }
        }
        // The first copy wins, so name matches come before tag matches, which come before country
        // matches.
        val seen = HashSet<String>()
        val unique = mutableListOf<RemoteStation>()
        // Stations are keyed by name, not uuid, so two stations with the same name collapse into
        // the first one. With byName [A, B] and byTag [B, C], the result is [A, B, C].
        for (s in candidates) { if (seen.add(s.name)) unique.add(s) }
        // Up to three lookups of limit results each can exceed limit, so the list is cut back.
        // With a limit of 50 and 120 unique stations, 50 are returned.
        return StationsSuccess(unique.take(limit))
    }

    fun showRandomStations() {
        // modeData is set first and clearFilterState does not touch it. The tag, country and
        // language filters stay set.
        modeData.value = FilterCategory.RANDOM
        clearFilterState()
        pageOffset = 0
        stationsData.value = emptyList()
        loadStations(false)
    }

    fun showTopVoted() {
        modeData.value = FilterCategory.TOP_VOTED
        clearFilterState()
        pageOffset = 0
        stationsData.value = emptyList()
        // Only the top-voted view clears the pending ids.
        pendingStationIds.clear()
        loadStations(false)
    }

    /**
     * Clears the error message and reloads the current scope, or the plain station list if no scope
     * is set.
     */
    fun retryCurrent() {
        // Empties the list for every branch, which the switch methods do not do on their own.
        pageOffset = 0
        stationsData.value = emptyList()
        errorMessageData.value = null
        when (filterModeData.value) {
            FilterScope.I2P -> switchToI2p()
            FilterScope.TOR -> switchToTor()
            // This branch also drops the text filter, while the I2P and Tor branches keep it.
            FilterScope.ALL_PRIVACY -> switchToAllPrivacy()
            else -> loadStations(false)
        }
    }

    fun applyApiSettings() {
        val context = getApplication<Application>()
        val disableRb = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("disable_radiobrowser_api", false)
        val disableRr = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("disable_radio_registry_api", false)
        // Both the radio-browser and registry APIs must be off for this to be true.
        val bothDisabled = disableRb && disableRr
        // These are assigned with setValue, so applyApiSettings must run on the main thread. For
        // example, radiobrowser off and registry on gives apiDisabled true, registryDisabled false
        // and bothDisabled false.
        apiDisabledData.value = disableRb
        registryDisabledData.value = disableRr
        bothDisabledData.value = bothDisabled
    }
    /** Whether a privacy scope is active, as a property for the page's observers. */
    val isFiltering: Boolean
        @JvmName("isFilteringNow") get() = isFiltering()

    /** The station list's error message, shown once by the page (a toast), then cleared. */
    val errorMessage: MutableLiveData<String?> get() = errorMessageData

    /**
     * Suspending wrappers: the work is done by helper functions that take this view model as their
     * first argument.
     */
    suspend fun markStation(request: RemoteStation) = markStationCoroutine(this, request)

    suspend fun unmarkStation(request: RemoteStation) = unmarkStationCoroutine(this, request)
}
