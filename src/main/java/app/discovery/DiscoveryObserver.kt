/*
 * Turns values from many discovery-screen sources into changes on a DiscoveryFragment: list
 * contents, view visibility, padding, toasts and play, share, mark or unmark actions. The integer
 * kind given at construction picks which of those changes each call makes, and the class is itself
 * a one-argument function, so an instance can be handed over wherever an (Any?) -> Unit callback
 * is taken. All branches read or write state owned by the fragment and its viewModel. Some
 * branches depend on what others leave behind: the loading branch checks the items that branch 0
 * replaces, and several branches decide genre chip and empty-state visibility from viewModel
 * fields.
 */
package app.discovery

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import app.radio.station.LanguageInfo
import app.radio.station.RemoteStation
import app.ui2.ListDiffCallback
import com.opensource.i2pradio.R
import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.launch

/**
 * One observer class serves many sources; `kind` picks the branch and fixes what `value` must be. A
 * value of the wrong type for its kind throws ClassCastException, and any kind outside 0..28 lands
 * in the final branch, which expects a Boolean.
 */
class DiscoveryObserver(val fragment: DiscoveryFragment, val kind: Int) : (Any?) -> Unit {
    /**
     * Returns nothing; every effect lands on the fragment, its views or its viewModel, and calling
     * the same kind twice with the same value repeats the work.
     */
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val stations = value as List<RemoteStation>
                // The diff must be computed against the adapter's current items before they are
                // replaced, because calculateDiff compares the old list with the new one.
                val diff = DiffUtil.calculateDiff(ListDiffCallback(fragment.stationsAdapter.items, stations, 1))
                // Items are assigned before dispatchUpdatesTo so that the adapter's item count
                // already matches the inserts and removals the RecyclerView is told about.
                fragment.stationsAdapter.items = stations
                diff.dispatchUpdatesTo(AdapterListUpdateCallback(fragment.stationsAdapter))
                // The empty state needs all three conditions: an empty list, loading not exactly
                // true (a null loading value counts as not loading) and showEmptyState on. For
                // example, an empty list while loading is true keeps the list visible and the
                // empty container hidden.
                if (stations.isEmpty() && fragment.viewModel.loadingView.value != true && fragment.showEmptyState) {
                    fragment.emptyStateContainer.visibility = View.VISIBLE
                    fragment.stationsRecyclerView.visibility = View.GONE
                } else {
                    fragment.emptyStateContainer.visibility = View.GONE
                    fragment.stationsRecyclerView.visibility = View.VISIBLE
                }
                // The count is filled in for every list, including an empty one, where size 0 is
                // passed to the format string.
                fragment.resultsCount.text = fragment.getString(R.string.discovery_results_count, stations.size)
            }
            1 -> {
                // A null language only hides the chip; its text is left as it was and is rewritten
                // the next time a language arrives.
                val language = value as LanguageInfo?
                if (language != null) {
                    fragment.languageFilterChip.text = language.name
                    fragment.languageFilterChip.visibility = View.VISIBLE
                } else {
                    fragment.languageFilterChip.visibility = View.GONE
                }
            }
            2 -> {
                val scope = value as FilterScope
                // Any scope other than NONE hides both the country and language chips. NONE only
                // restores the search hint and does not show the chips again, leaving that to the
                // branches that set them.
                if (scope != FilterScope.NONE) {
                    fragment.countryFilterChip.visibility = View.GONE
                    fragment.languageFilterChip.visibility = View.GONE
                    fragment.resultsSearchInput.hint = fragment.getString(R.string.discovery_filter_results_hint)
                } else {
                    fragment.resultsSearchInput.hint = fragment.getString(R.string.discovery_search_hint)
                }
            }
            3 -> {
                val genre = value as String?
                if (genre != null && fragment.viewModel.isFiltering) {
                    fragment.genreFilterChip.text = genre
                    fragment.genreFilterChip.visibility = View.VISIBLE
                } else if (!fragment.viewModel.isFiltering && fragment.viewModel.tagFilterView.value == null) {
                    fragment.genreFilterChip.visibility = View.GONE
                }
            }
            4 -> {
                val stations = value as List<RemoteStation>
                // Kinds 4 to 9 and 11 to 14 follow this same pattern: setupRecyclerView runs only
                // for a non-empty list, while submitItems runs every time, so an empty list still
                // replaces the adapter's contents.
                if (stations.isNotEmpty()) {
                    fragment.setupRecyclerView(fragment.usaRecyclerView, fragment.usaAdapter)
                }
                fragment.usaAdapter.submitItems(stations)
            }
            5 -> {
                val stations = value as List<RemoteStation>
                if (stations.isNotEmpty()) {
                    fragment.setupRecyclerView(fragment.germanyRecyclerView, fragment.germanyAdapter)
                }
                fragment.germanyAdapter.submitItems(stations)
            }
            6 -> {
                val stations = value as List<RemoteStation>
                if (stations.isNotEmpty()) {
                    fragment.setupRecyclerView(fragment.spanishRecyclerView, fragment.spanishAdapter)
                }
                fragment.spanishAdapter.submitItems(stations)
            }
            7 -> {
                val stations = value as List<RemoteStation>
                if (stations.isNotEmpty()) {
                    fragment.setupRecyclerView(fragment.frenchRecyclerView, fragment.frenchAdapter)
                }
                fragment.frenchAdapter.submitItems(stations)
            }
            8 -> {
                val stations = value as List<RemoteStation>
                if (stations.isNotEmpty()) {
                    fragment.setupRecyclerView(fragment.trendingRecyclerView, fragment.trendingAdapter)
                }
                fragment.trendingAdapter.submitItems(stations)
            }
            9 -> {
                val stations = value as List<RemoteStation>
                if (stations.isNotEmpty()) {
                    fragment.setupRecyclerView(fragment.topVotedPreviewRecyclerView, fragment.topVotedPreviewAdapter)
                }
                fragment.topVotedPreviewAdapter.submitItems(stations)
            }
            10 -> {
                // One flag drives every privacy section: true hides them all and false shows them
                // all.
                val isFiltering = value as Boolean
                val visibility = if (isFiltering) View.GONE else View.VISIBLE
                fragment.privacyRadioSection.visibility = visibility
                fragment.torStationsSection.visibility = visibility
                // The Tor and I2P lists are also switched here, so a later non-empty list for kind
                // 13 or 14 does not make them visible while filtering is on.
                fragment.torStationsRecyclerView.visibility = visibility
                fragment.i2pStationsSection.visibility = visibility
                fragment.i2pStationsRecyclerView.visibility = visibility
                // The extra sections are nullable and are skipped when absent.
                fragment.extraSectionOne?.visibility = visibility
                fragment.extraSectionTwo?.visibility = visibility
            }
            11 -> {
                val stations = value as List<RemoteStation>
                if (stations.isNotEmpty()) {
                    fragment.setupRecyclerView(fragment.popularRecyclerView, fragment.popularAdapter)
                }
                fragment.popularAdapter.submitItems(stations)
            }
            12 -> {
                val stations = value as List<RemoteStation>
                if (stations.isNotEmpty()) {
                    fragment.setupRecyclerView(fragment.newStationsRecyclerView, fragment.newStationsAdapter)
                }
                fragment.newStationsAdapter.submitItems(stations)
            }
            13 -> {
                val stations = value as List<RemoteStation>
                if (stations.isNotEmpty()) {
                    fragment.setupRecyclerView(fragment.torStationsRecyclerView, fragment.torStationsAdapter)
                }
                fragment.torStationsAdapter.submitItems(stations)
            }
            14 -> {
                val stations = value as List<RemoteStation>
                if (stations.isNotEmpty()) {
                    fragment.setupRecyclerView(fragment.i2pStationsRecyclerView, fragment.i2pStationsAdapter)
                }
                fragment.i2pStationsAdapter.submitItems(stations)
            }
            15 -> {
                // Kinds 15, 22, 23, 25 and 27 all play the station; kinds 18, 24, 26 and 28 all
                // share it.
                val station = value as RemoteStation
                fragment.playStation(station)
            }
            16 -> {
                val station = value as RemoteStation
                val viewModel = fragment.viewModel
                // markStation runs in a coroutine on the viewModel's scope. The toast below is
                // shown without waiting for it, so it appears before the save has finished.
                viewModel.viewModelScope.launch { viewModel.markStation(station) }
                // Toasts are shown unless the stored flag is true; a missing key reads as false.
                val prefs = fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                if (!prefs.getBoolean("toast_messages_disabled", false)) {
                    Toast.makeText(
                        fragment.requireContext(),
                        fragment.getString(R.string.favorites_toast_station_saved, station.name),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            17 -> {
                val station = value as RemoteStation
                val viewModel = fragment.viewModel
                // Mirrors kind 16: the unmark runs in the viewModel's scope, and the removal toast
                // is shown right away and follows the same preference.
                viewModel.viewModelScope.launch { viewModel.unmarkStation(station) }
                val prefs = fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                if (!prefs.getBoolean("toast_messages_disabled", false)) {
                    Toast.makeText(
                        fragment.requireContext(),
                        fragment.getString(R.string.discovery_station_removed_from_favorites, station.name),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            18 -> {
                val station = value as RemoteStation
                fragment.shareStation(station)
            }
            19 -> {
                val loading = value as Boolean
                // The full loading overlay appears only when nothing is listed yet. With existing
                // items the swipe spinner is used instead. For example, loading with 5 items gives
                // overlay GONE and spinner on; loading with 0 items and showEmptyState false turns
                // both off.
                fragment.loadingContainer.visibility = if (loading && fragment.stationsAdapter.items.isEmpty() && fragment.showEmptyState) View.VISIBLE else View.GONE
                fragment.swipeRefresh.isRefreshing = loading && fragment.stationsAdapter.items.isNotEmpty()
            }
            20 -> {
                val playbackStation = value as RadioStation?
                val bottomPadding = if (playbackStation != null) fragment.stationBottomPadding else fragment.defaultBottomPadding
                // Left, top and right are re-read from the view so that only the bottom padding
                // changes; the same is done for the station list below.
                fragment.discoveryContentContainer.setPadding(
                    fragment.discoveryContentContainer.paddingLeft,
                    fragment.discoveryContentContainer.paddingTop,
                    fragment.discoveryContentContainer.paddingRight,
                    bottomPadding
                )
                fragment.stationsRecyclerView.setPadding(
                    fragment.stationsRecyclerView.paddingLeft,
                    fragment.stationsRecyclerView.paddingTop,
                    fragment.stationsRecyclerView.paddingRight,
                    bottomPadding
                )
            }
            21 -> {
                // A null message does nothing, so a null value produced by clearing the message is
                // ignored.
                val msg = value as String?
                if (msg != null) {
                    val prefs = fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                    if (!prefs.getBoolean("toast_messages_disabled", false)) {
                        Toast.makeText(fragment.requireContext(), msg, Toast.LENGTH_SHORT).show()
                    }
                    // The message is cleared even when the toast is suppressed, so each error is
                    // reported at most once.
                    fragment.viewModel.errorMessage.value = null
                }
            }
            22 -> {
                val station = value as RemoteStation
                fragment.playStation(station)
            }
            23 -> {
                val station = value as RemoteStation
                fragment.playStation(station)
            }
            24 -> {
                val station = value as RemoteStation
                fragment.shareStation(station)
            }
            25 -> {
                val station = value as RemoteStation
                fragment.playStation(station)
            }
            26 -> {
                val station = value as RemoteStation
                fragment.shareStation(station)
            }
            27 -> {
                val station = value as RemoteStation
                fragment.playStation(station)
            }
            28 -> {
                val station = value as RemoteStation
                fragment.shareStation(station)
            }
            else -> {
                // Reached by every kind not matched above, not just one, so `value` must be a Boolean
                // for all of them.
                val isTor = value as Boolean
                // True shows the Tor warning banner and false hides it.
                fragment.torWarningBanner.visibility = if (isTor) View.VISIBLE else View.GONE
            }
        }
    }
}
