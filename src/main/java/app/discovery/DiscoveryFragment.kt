/*
 * Drives the discovery page. onViewCreated binds every view and builds the main list and preview
 * adapters. Their callbacks are DiscoveryObserver and StationCallback objects told apart by an
 * integer kind, and those objects are subscribed to StationViewModel's LiveData under the view
 * lifecycle; both view models come from the activity. Clicks on the filter menu, quick-browse
 * buttons and chips go through DiscoveryClickListener kinds, and the pickers open a dialog that
 * writes the choice back to the view model. The label fields, isSearchActive and statusText are
 * state those listeners read and write, and every lateinit view exists only after onViewCreated.
 */
package app.discovery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.radio.mapping.toRemoteStation
import app.radio.station.CountryInfo
import app.radio.station.LanguageInfo
import app.radio.station.StationRepository
import app.radio.station.RemoteStation
import app.radio.station.TagInfo
import app.ui2.FilterTextWatcher
import app.ui2.RadioViewModel
import com.google.android.material.chip.Chip
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.opensource.i2pradio.R
import com.opensource.i2pradio.data.RadioStation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * The discovery page: the station list of the current browse, search or filter, with the home
 * previews above it. It observes [StationViewModel] through [DiscoveryObserver] and
 * [StationCallback]; a station plays through [playStationFetch].
 */
open class DiscoveryFragment : Fragment() {

    /**
     * activityViewModels shares one StationViewModel with the activity and its other fragments, so
     * filters and results outlive this fragment's view.
     */
    val viewModel: StationViewModel by activityViewModels()
    private val radioViewModel: RadioViewModel by activityViewModels()
    /**
     * Read through the view model on every access rather than stored.
     */
    val repository: StationRepository get() = viewModel.stationRepository

    /**
     * The lateinit adapters and views below are set in onViewCreated; touching one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var stationsAdapter: DiscoveryStationAdapter
    lateinit var usaAdapter: StationAdapter
    lateinit var germanyAdapter: StationAdapter
    lateinit var spanishAdapter: StationAdapter
    lateinit var frenchAdapter: StationAdapter
    lateinit var trendingAdapter: StationAdapter
    lateinit var topVotedPreviewAdapter: StationAdapter
    lateinit var popularAdapter: StationAdapter
    lateinit var newStationsAdapter: StationAdapter
    lateinit var torStationsAdapter: StationAdapter
    lateinit var i2pStationsAdapter: StationAdapter

    lateinit var stationsRecyclerView: RecyclerView
    lateinit var usaRecyclerView: RecyclerView
    lateinit var germanyRecyclerView: RecyclerView
    lateinit var spanishRecyclerView: RecyclerView
    lateinit var frenchRecyclerView: RecyclerView
    lateinit var trendingRecyclerView: RecyclerView
    lateinit var topVotedPreviewRecyclerView: RecyclerView
    lateinit var popularRecyclerView: RecyclerView
    lateinit var newStationsRecyclerView: RecyclerView
    lateinit var torStationsRecyclerView: RecyclerView
    lateinit var i2pStationsRecyclerView: RecyclerView

    lateinit var discoveryContentContainer: View
    lateinit var emptyStateContainer: View
    lateinit var loadingContainer: View
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var resultsCount: TextView
    lateinit var resultsSearchInput: EditText
    lateinit var countryFilterChip: Chip
    lateinit var genreFilterChip: Chip
    lateinit var languageFilterChip: Chip
    lateinit var privacyRadioSection: View
    lateinit var torStationsSection: View
    lateinit var i2pStationsSection: View
    var extraSectionOne: View? = null
    var extraSectionTwo: View? = null
    lateinit var torWarningBanner: View

    var showEmptyState = true
    var stationBottomPadding = 0
    var defaultBottomPadding = 0
    var searchRunnable: Runnable? = null
    /**
     * Holds the quoted search text set by the search box; the title property reads and writes it.
     */
    var currentQueryLabel = ""

    /** The lists whose liked and saved marks LIKE_STATE_CHANGED refreshes (RadioBroadcastReceiver 6 and 7). */
    val collection: DiscoveryFragment get() = this

    fun refresh() {
        // Does nothing until onViewCreated has built the adapter.
        if (::stationsAdapter.isInitialized) stationsAdapter.notifyDataSetChanged()
    }

    fun reloadData() = viewModel.reloadCurrent()

    fun playerViewModel(): RadioViewModel = radioViewModel

    /** The paging listener's name for the page's view model. */
    fun stationViewModel(): StationViewModel = viewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false; the fragment manager attaches the view.
        return inflater.inflate(R.layout.fragment_discovery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        discoveryContentContainer = view.findViewById(R.id.discovery_content_container)
        emptyStateContainer = view.findViewById(R.id.empty_state_container)
        loadingContainer = view.findViewById(R.id.loading_container)
        swipeRefresh = view.findViewById(R.id.swipe_refresh)
        resultsCount = view.findViewById(R.id.results_count)
        resultsSearchInput = view.findViewById(R.id.results_search_input)
        countryFilterChip = view.findViewById(R.id.country_filter_chip)
        genreFilterChip = view.findViewById(R.id.genre_filter_chip)
        languageFilterChip = view.findViewById(R.id.language_filter_chip)
        privacyRadioSection = view.findViewById(R.id.privacy_radio_section)
        torStationsSection = view.findViewById(R.id.tor_stations_section)
        i2pStationsSection = view.findViewById(R.id.i2p_stations_section)
        torWarningBanner = view.findViewById(R.id.tor_warning_banner)
        stationsRecyclerView = view.findViewById(R.id.stations_recycler_view)
        usaRecyclerView = view.findViewById(R.id.usa_recycler_view)
        germanyRecyclerView = view.findViewById(R.id.germany_recycler_view)
        spanishRecyclerView = view.findViewById(R.id.spanish_recycler_view)
        frenchRecyclerView = view.findViewById(R.id.french_recycler_view)
        trendingRecyclerView = view.findViewById(R.id.trending_recycler_view)
        topVotedPreviewRecyclerView = view.findViewById(R.id.top_voted_recycler_view)
        popularRecyclerView = view.findViewById(R.id.popular_recycler_view)
        newStationsRecyclerView = view.findViewById(R.id.new_stations_recycler_view)
        torStationsRecyclerView = view.findViewById(R.id.tor_stations_recycler_view)
        i2pStationsRecyclerView = view.findViewById(R.id.i2p_stations_recycler_view)
        // Read before any change, so the extra space is added to the layout's own value: 16 px
        // plus a 56 px mini player gives 72 px.
        defaultBottomPadding = stationsRecyclerView.paddingBottom
        stationBottomPadding = defaultBottomPadding + resources.getDimensionPixelSize(R.dimen.discovery_mini_player_height)

        stationsAdapter = DiscoveryStationAdapter(
            DiscoveryObserver(this, 15),
            DiscoveryObserver(this, 16),
            DiscoveryObserver(this, 17),
            DiscoveryObserver(this, 18),
        )
        stationsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        stationsRecyclerView.adapter = stationsAdapter
        // The next page loads when the list nears its end.
        stationsRecyclerView.addOnScrollListener(StationScrollListener(0, this))
        // Rows share second-callback kinds: 5 for USA, trending and Tor; 7 for Germany, top voted
        // and I2P; 9 for Spanish and popular; and 12 for French and new. Those rows therefore
        // react the same way to that action. The third argument is true only for top voted and
        // popular.
        usaAdapter = StationAdapter({ StationCallback(this, 4)(it) }, { StationCallback(this, 5)(it) }, false)
        germanyAdapter = StationAdapter({ StationCallback(this, 6)(it) }, { StationCallback(this, 7)(it) }, false)
        spanishAdapter = StationAdapter({ StationCallback(this, 8)(it) }, { StationCallback(this, 9)(it) }, false)
        frenchAdapter = StationAdapter({ StationCallback(this, 11)(it) }, { StationCallback(this, 12)(it) }, false)
        trendingAdapter = StationAdapter({ StationCallback(this, 13)(it) }, { StationCallback(this, 5)(it) }, false)
        // These rows take a DiscoveryObserver as their first callback instead of a StationCallback
        // kind.
        topVotedPreviewAdapter = StationAdapter(DiscoveryObserver(this, 22), { StationCallback(this, 7)(it) }, true)
        popularAdapter = StationAdapter(DiscoveryObserver(this, 23), { StationCallback(this, 9)(it) }, true)
        newStationsAdapter = StationAdapter(DiscoveryObserver(this, 25), { StationCallback(this, 12)(it) }, false)
        torStationsAdapter = StationAdapter(DiscoveryObserver(this, 27), { StationCallback(this, 5)(it) }, false)
        i2pStationsAdapter = StationAdapter({ StationCallback(this, 4)(it) }, { StationCallback(this, 7)(it) }, false)

        swipeRefresh.setOnRefreshListener { viewModel.retryCurrent() }
        // The action is always consumed. A blank query is ignored and keeps the old label, while
        // typing jazz sets the label to jazz wrapped in double quotes.
        resultsSearchInput.setOnEditorActionListener { v, _, _ ->
            val query = v.text?.toString()?.trim().orEmpty()
            if (query.isNotEmpty()) {
                currentQueryLabel = "\"" + query + "\""
                viewModel.search(query)
            }
            true
        }
        // Must follow the chip lookups above, since setupFilters attaches listeners to those
        // chips.
        setupFilters(view)

        // Observers use the view's lifecycle, so they stop when the view is destroyed even if the
        // fragment instance is kept.
        val owner = viewLifecycleOwner
        viewModel.stationsView.observe(owner, DiscoveryObserver(this, 0))
        viewModel.languageFilterView.observe(owner, DiscoveryObserver(this, 1))
        viewModel.filterModeView.observe(owner, DiscoveryObserver(this, 2))
        viewModel.usaStationsView.observe(owner, DiscoveryObserver(this, 4))
        viewModel.germanyStationsView.observe(owner, DiscoveryObserver(this, 5))
        viewModel.spanishStationsView.observe(owner, DiscoveryObserver(this, 6))
        viewModel.frenchStationsView.observe(owner, DiscoveryObserver(this, 7))
        viewModel.trendingStationsView.observe(owner, DiscoveryObserver(this, 8))
        viewModel.topVotedStationsView.observe(owner, DiscoveryObserver(this, 9))
        // A second observer of filterModeView ignores the emitted value and hands
        // DiscoveryObserver kind 10 the view model's isFiltering instead.
        viewModel.filterModeView.observe(owner) { DiscoveryObserver(this, 10).invoke(viewModel.isFiltering) }
        viewModel.popularStationsView.observe(owner, DiscoveryObserver(this, 11))
        viewModel.newStationsView.observe(owner, DiscoveryObserver(this, 12))
        // The privacy-network lists are mapped with toRemoteStation before kinds 13 and 14 see
        // them.
        viewModel.torStationsView.observe(owner) { DiscoveryObserver(this, 13).invoke(it.map { s -> s.toRemoteStation() }) }
        viewModel.i2pStationsView.observe(owner) { DiscoveryObserver(this, 14).invoke(it.map { s -> s.toRemoteStation() }) }
        viewModel.loadingView.observe(owner, DiscoveryObserver(this, 19))
        radioViewModel.selectedStation.observe(owner, DiscoveryObserver(this, 20))
        viewModel.errorMessage.observe(owner, DiscoveryObserver(this, 21))
        viewModel.torPendingView.observe(owner, DiscoveryObserver(this, 29))
        viewModel.savedIdsView.observe(owner, { StationCallback(this, 10)(it) })
        viewModel.likedIdsView.observe(owner, { StationCallback(this, 14)(it) })
        viewModel.countryFilterView.observe(owner, { StationCallback(this, 15)(it) })
        viewModel.tagFilterView.observe(owner, { StationCallback(this, 16)(it) })
    }

    /** Shows the preview row once it has stations. */
    fun setupRecyclerView(recyclerView: RecyclerView, adapter: StationAdapter) {
        // The adapter and horizontal layout manager are set only on the first call; later calls
        // just make the row visible again.
        if (recyclerView.adapter == null) {
            recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            recyclerView.adapter = adapter
        }
        recyclerView.visibility = View.VISIBLE
    }

    fun playStation(station: RemoteStation) {
        // Launched in the fragment's lifecycleScope, so the fetch is cancelled when the fragment
        // is destroyed.
        lifecycleScope.launch { playStationFetch(this@DiscoveryFragment, station) }
    }

    /** Likes or unlikes the station; the toast, the player and the other pages follow (likeToggle). */
    fun toggleFavorite(station: RemoteStation) {
        // Read before toggleFavorite, so likeToggle is told the state from before the change.
        val wasLiked = viewModel.likedIdsView.value?.contains(station.uuid) == true
        viewModel.toggleFavorite(station)
        lifecycleScope.launch { likeToggle(this@DiscoveryFragment, station, wasLiked, false) }
    }

    fun shareStation(station: RemoteStation) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, station.name)
            putExtra(Intent.EXTRA_TEXT, station.name + "\n" + station.urlResolved())
        }
        startActivity(Intent.createChooser(intent, station.name))
    }

    fun showSearchResults() {
        resultsCount.visibility = View.VISIBLE
    }

    /** The results header of a tag search (ListActionClickListener 1). */
    var title: String
        get() = currentQueryLabel
        set(value) { currentQueryLabel = value }

    /** The home rows give way to the results of a tag search. */
    fun showCategories(show: Boolean) {
        // Only the home rows and the privacy section change; the main results list and the filter
        // chips stay as they are.
        val visibility = if (show) View.VISIBLE else View.GONE
        for (row in listOf(usaRecyclerView, germanyRecyclerView, spanishRecyclerView, frenchRecyclerView, trendingRecyclerView,
                topVotedPreviewRecyclerView, popularRecyclerView, newStationsRecyclerView, privacyRadioSection)) row.visibility = visibility
    }

    /** The filter picker's name for formatGenre. */
    fun formatTagName(name: String): String = formatGenre(name)

    /** "hip hop,rap" → "Hip Hop, Rap". */
    fun formatGenre(name: String): String =
        name.split(',').joinToString(", ") { tag ->
            tag.trim().split(' ').joinToString(" ") { it.replaceFirstChar { c -> c.uppercase() } }
        }

    // The filter menu, the quick-browse lists and the filter pickers (DiscoveryClickListener kinds).

    lateinit var filterMenu: View
    lateinit var discoveryContainer: View
    lateinit var resultsContainer: View
    lateinit var resultsLabel: TextView

    /** Whether the results have taken the page's place of the home rows. */
    var isSearchActive = false

    /** The results header: the browse, network or filter the list shows. */
    var currentFilterLabel = ""
        set(value) {
            field = value
            if (::resultsLabel.isInitialized) resultsLabel.text = value
        }

    /** A quick-browse menu choice's label (DialogChoiceListener); refreshState shows it. */
    @JvmField
    var statusText = ""

    /** Filter button, menu entries and results header to DiscoveryClickListener 0-13 and 20; chips 14-19. */
    private fun setupFilters(view: View) {
        filterMenu = view.findViewById(R.id.filter_menu)
        discoveryContainer = view.findViewById(R.id.discovery_container)
        resultsContainer = view.findViewById(R.id.results_container)
        resultsLabel = view.findViewById(R.id.results_label)
        // The list position is the listener kind: filter_button is 0 and browse_menu_button is 13,
        // so reordering the list rewires every button.
        listOf(R.id.filter_button, R.id.browse_tor_button, R.id.browse_i2p_button, R.id.browse_genres_button,
            R.id.browse_us_button, R.id.browse_de_button, R.id.browse_spanish_button, R.id.browse_french_button,
            R.id.browse_english_button, R.id.browse_most_voted_button, R.id.browse_most_clicked_button,
            R.id.browse_random_button, R.id.back_to_discovery_button, R.id.browse_menu_button)
            .forEachIndexed { kind, id -> view.findViewById<View>(id).setOnClickListener(DiscoveryClickListener(this, kind)) }
        // The add-filter button is kind 20, outside the list's 0 to 13.
        view.findViewById<View>(R.id.add_filter_button).setOnClickListener(DiscoveryClickListener(this, 20))
        countryFilterChip.setOnClickListener(DiscoveryClickListener(this, 14))
        countryFilterChip.setOnCloseIconClickListener(DiscoveryClickListener(this, 15))
        genreFilterChip.setOnClickListener(DiscoveryClickListener(this, 16))
        genreFilterChip.setOnCloseIconClickListener(DiscoveryClickListener(this, 17))
        languageFilterChip.setOnClickListener(DiscoveryClickListener(this, 18))
        languageFilterChip.setOnCloseIconClickListener(DiscoveryClickListener(this, 19))
        // In a privacy network the genre chip shows the registry's text filter.
        viewModel.filterTextView.observe(viewLifecycleOwner, DiscoveryObserver(this, 3))
    }

    /** Opens the filter menu; a choice closes it and the results show under the choice's label. */
    fun setFilterMenuOpen(open: Boolean) {
        // Opening only shows the menu. Closing always marks a search as active and swaps the home
        // rows for the results.
        filterMenu.visibility = if (open) View.VISIBLE else View.GONE
        if (!open) {
            isSearchActive = true
            discoveryContainer.visibility = View.GONE
            resultsContainer.visibility = View.VISIBLE
        }
    }

    /** A quick-browse menu choice starts: the keyboard and the filter menu close, the results show. */
    fun beginAction() {
        // The keyboard is dismissed before the results replace the home rows.
        hideKeyboard()
        setFilterMenuOpen(false)
    }

    /** A quick-browse menu choice is made: its label heads the results. */
    fun refreshState() {
        // Copies statusText into the header through currentFilterLabel's setter, which also
        // updates resultsLabel.
        currentFilterLabel = statusText
    }

    fun hideKeyboard() {
        // Returns quietly once the view is gone.
        val view = view ?: return
        val keyboard = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flags 0 hides the keyboard however it was opened.
        keyboard.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** The "add a filter" choices (ActionRunnable): country, genre, language. */
    fun onFirstOption() = showCountryPicker()

    fun onSecondOption() = showGenrePicker()

    fun onThirdOption() = showLanguagePicker()

    /** A tag's name as the genre lists show it. */
    fun displayNameOf(name: String): String = formatGenre(name)

    fun showCountryPicker() {
        // An empty list when the options have not arrived; the picker then shows no rows.
        val countries = viewModel.countryOptionsView.value.orEmpty()
        // A clear choice runs the chip's close-icon listener, kind 15, so clearing from the picker
        // and from the chip behave the same.
        showPicker(R.string.clear_country_filter, countries, viewModel.countryFilterView.value, 1,
            { filtered, adapter -> FilterTextWatcher(filtered, countries, adapter, 2) }) { picked ->
            if (picked == null) DiscoveryClickListener(this, 15).onClick(countryFilterChip)
            else viewModel.filterByCountry(picked as CountryInfo)
        }
    }

    fun showLanguagePicker() {
        val languages = viewModel.languageChoicesView.value.orEmpty()
        showPicker(R.string.clear_language_filter, languages, viewModel.languageFilterView.value, 2,
            { filtered, adapter -> FilterTextWatcher(filtered, languages, adapter, 3) }) { picked ->
            if (picked == null) DiscoveryClickListener(this, 19).onClick(languageFilterChip)
            else viewModel.filterByLanguage(picked as LanguageInfo)
        }
    }

    /** In a privacy network the registry's genres narrow its list; otherwise the public registry's tags filter it. */
    fun showGenrePicker() {
        // While filtering, the picked values are plain genre strings applied as search text.
        // Otherwise they are TagInfo objects applied as a tag filter. Both modes clear through
        // kind 17.
        if (viewModel.isFiltering()) {
            val genres = viewModel.genres.value.orEmpty()
            showPicker(R.string.filter_clear, genres, viewModel.filterTextView.value, 3,
                { filtered, adapter -> FilterTextWatcher(filtered, genres, adapter, 4) }) { picked ->
                if (picked == null) DiscoveryClickListener(this, 17).onClick(genreFilterChip)
                else viewModel.setSearchText(picked as String)
            }
        } else {
            val tags = viewModel.tagOptionsView.value.orEmpty()
            showPicker(R.string.filter_clear, tags, viewModel.tagFilterView.value, 4,
                { filtered, adapter -> SearchTextWatcher(filtered, tags, adapter, this, 0) }) { picked ->
                if (picked == null) DiscoveryClickListener(this, 17).onClick(genreFilterChip)
                else viewModel.filterByTag(picked as TagInfo)
            }
        }
    }

    /** A search box over a FilterAdapter of [type]; OK applies the checked row ("All": null). */
    private fun showPicker(title: Int, items: List<Any?>, current: Any?, type: Int,
                           watcher: (Ref.ObjectRef<Any?>, FilterAdapter) -> TextWatcher, apply: (Any?) -> Unit) {
        // Starts at the current choice, so OK without a tap reapplies it. With no current choice
        // it applies null and clears the filter.
        var picked = current
        // A current value that is not in the list gives -1, so no row starts checked.
        val index = items.indexOf(current)
        // The adapter's callback only records the row; nothing is applied until OK.
        val adapter = FilterAdapter(this, items, if (index >= 0) index else null, { picked = it }, type)
        // Shared with the text watcher, and starts as the full item list.
        val filtered = Ref.ObjectRef<Any?>()
        filtered.element = items
        val search = EditText(requireContext())
        search.hint = getString(R.string.discovery_picker_search)
        search.addTextChangedListener(watcher(filtered, adapter))
        val list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        val content = LinearLayout(requireContext())
        content.orientation = LinearLayout.VERTICAL
        content.addView(search)
        content.addView(list)
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(title)
            .setView(content)
            .setPositiveButton(android.R.string.ok) { _, _ -> apply(picked) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}

/** The player's current station is the one the discovery page starts. */
internal fun RadioViewModel.setCurrentStation(station: RadioStation?) = switchStation(station)

/**
 * Exposes the view model's currentStation as a function for callers that use this name.
 */
internal fun RadioViewModel.currentStation(): RadioStation? = currentStation

internal fun RadioViewModel.setLiked(isLiked: Boolean) = setStationLiked(isLiked)
