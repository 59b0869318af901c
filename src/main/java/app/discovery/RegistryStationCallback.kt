/*
 * Routes observed values and item events to DiscoveryFragment: each instance is fixed to one
 * action code, and invoke casts its argument and calls the matching handler. The handlers read and
 * change the fragment's views, adapters and view model directly. Like and unlike start the view
 * model change in its scope, reload stations, show a toast and send a local broadcast. The list
 * handlers swap shimmer placeholders for the real adapters. Search results apply only while
 * showingResults is set and a filter is active, and the id-set handlers push liked and saved ids
 * into the adapters.
 */
package app.discovery

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.radio.mapping.toRemoteStation
import radio.registry.ApiStation
import app.radio.station.RemoteStation
import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.launch

/**
 * Observer and item callbacks of [DiscoveryFragment]; [action] selects which one runs.
 */
@Suppress("UNCHECKED_CAST")
internal class RegistryStationCallback(
    private val fragment: DiscoveryFragment,
    private val action: Int
) : (Any?) -> Unit {

    /**
     * Each action casts the value unchecked, so a caller must pass the type listed for that
     * action, or a ClassCastException is thrown here. Actions 0, 2 and 14 share one handler, as do
     * 3, 7 and any unlisted value.
     */
    override fun invoke(value: Any?) {
        when (action) {
            0 -> onStationOpen(value as ApiStation)
            1 -> updateBottomPadding(value as RadioStation?)
            2 -> onStationOpen(value as ApiStation)
            3 -> onStationMenu(value as ApiStation)
            4 -> likeStation(value as ApiStation)
            5 -> unlikeStation(value as ApiStation)
            6 -> showTorStations(value as List<ApiStation>)
            7 -> onStationMenu(value as ApiStation)
            8 -> showI2pStations(value as List<ApiStation>)
            9 -> showSearchResults(value as List<RemoteStation>?)
            // This is a non-nullable cast, so a null value throws here.
            10 -> showLoading(value as Boolean)
            11 -> showGenreFilter(value as String?)
            12 -> updateLikedIds(value as Set<String>)
            13 -> updateSavedIds(value as Set<String>)
            14 -> onStationOpen(value as ApiStation)
            else -> onStationMenu(value as ApiStation)
        }
    }

    private fun onStationOpen(station: ApiStation) { fragment.showStationOptionsDialog(station) }
    private fun updateBottomPadding(station: RadioStation?) {
        // A current station (non-null) gets the larger bottom padding and null gets the smaller
        // one. Only the bottom edge changes on both views; the other sides keep their values.
        val bottomPadding = if (station != null) fragment.bottomPaddingWithStation else fragment.bottomPaddingNoStation
        fragment.discoveryContentContainer.setPadding(
            fragment.discoveryContentContainer.paddingLeft,
            fragment.discoveryContentContainer.paddingTop,
            fragment.discoveryContentContainer.paddingRight,
            bottomPadding
        )
        fragment.resultsRecyclerView.setPadding(
            fragment.resultsRecyclerView.paddingLeft,
            fragment.resultsRecyclerView.paddingTop,
            fragment.resultsRecyclerView.paddingRight,
            bottomPadding
        )
    }
    private fun onStationMenu(station: ApiStation) { fragment.showStationMenu(station) }
    private fun likeStation(station: ApiStation) {
        // Converted once, so the view model call and the toast both use the same request and name.
        val stationRequest = station.toRemoteStation()
        val viewModel = fragment.viewModel
        // launch returns at once, so the reload below starts before markStation is sure to have
        // finished.
        viewModel.viewModelScope.launch { viewModel.markStation(stationRequest) }
        fragment.viewModel.loadStationsAsync()
        val context = fragment.requireContext()
        // Read on every call, so a change to the toast setting applies to the next like.
        val prefs = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
        // The toast shows unless the user turned toasts off; a missing key counts as on.
        if (!prefs.getBoolean("toast_messages_disabled", false)) {
            // The station name fills the string resource's format argument.
            Toast.makeText(context, fragment.getString(2131821313, stationRequest.name), Toast.LENGTH_SHORT).show()
        }
        // The broadcast carries no extras; receivers learn only that some like state changed.
        val intent = Intent(
            "com.opensource.i2pradio.LIKE_STATE_CHANGED"
        )
        // Only receivers in this process that are registered for this action get the broadcast.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    private fun unlikeStation(station: ApiStation) {
        val stationRequest = station.toRemoteStation()
        val viewModel = fragment.viewModel
        // Same ordering as in likeStation: the reload starts before unmarkStation is sure to have
        // finished.
        viewModel.viewModelScope.launch { viewModel.unmarkStation(stationRequest) }
        fragment.viewModel.loadStationsAsync()
        val context = fragment.requireContext()
        val prefs = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
        if (!prefs.getBoolean("toast_messages_disabled", false)) {
            // A different string resource from likeStation's, filled the same way.
            Toast.makeText(context, fragment.getString(2131821311, stationRequest.name), Toast.LENGTH_SHORT).show()
        }
        val intent = Intent(
            "com.opensource.i2pradio.LIKE_STATE_CHANGED"
        )
        // Sent after every unlike, as after a like, so receivers cannot tell the two apart from
        // the intent.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    private fun showTorStations(stations: List<ApiStation>) {
        // An empty list leaves the current adapter in place, so any shimmer placeholders keep
        // showing. The first non-empty list swaps in the real adapter and adds a touch listener.
        val isFirstTor = stations.isNotEmpty() && fragment.torStationsRecyclerView.adapter !== fragment.torStationsAdapter
        if (isFirstTor) {
            (fragment.torStationsRecyclerView.adapter as? ShimmerAdapter)?.cancelAll()
            // In this branch, any shimmer adapter has just been told to cancelAll; the safe cast
            // gives null for other adapter types, and then nothing is cancelled.
            fragment.torStationsRecyclerView.adapter = fragment.torStationsAdapter
            // Added only inside this branch; once the real adapter is attached the identity check
            // fails, so later lists never add a second touch listener.
            fragment.torStationsRecyclerView.addOnItemTouchListener(StationListTouchListener(fragment))
        }
        // Runs for every list, empty ones included, so the real adapter is given the latest list
        // even while the shimmer adapter is still attached.
        fragment.torStationsAdapter.submitList(stations)
    }
    private fun showI2pStations(stations: List<ApiStation>) {
        // Same rules as the Tor list, applied to the I2P recycler view and adapter.
        val isFirstI2p = stations.isNotEmpty() && fragment.i2pStationsRecyclerView.adapter !== fragment.i2pStationsAdapter
        if (isFirstI2p) {
            (fragment.i2pStationsRecyclerView.adapter as? ShimmerAdapter)?.cancelAll()
            fragment.i2pStationsRecyclerView.adapter = fragment.i2pStationsAdapter
            fragment.i2pStationsRecyclerView.addOnItemTouchListener(StationListTouchListener(fragment))
        }
        fragment.i2pStationsAdapter.submitList(stations)
    }
    private fun showSearchResults(stations: List<RemoteStation>?) {
        // Results are applied only while the results panel is shown and a filter is active;
        // otherwise they are dropped. While filtering, a null list throws on the `!!`.
        if (fragment.showingResults && fragment.viewModel.isFiltering()) {
            // The stream url falls back to the page url when empty. Every row gets the same fixed
            // values after likeCount: null, "approved", 0, 0 and three nulls.
            val mapped = stations!!.map { station ->
                ApiStation(
                    station.id,
                    station.name,
                    station.streamUrl.ifEmpty { station.url },
                    station.description.takeIf { it.isNotEmpty() },
                    station.city.takeIf { it.isNotEmpty() },
                    station.country.takeIf { it.isNotEmpty() },
                    station.imageUrl.takeIf { it.isNotEmpty() },
                    if (station.stationCount > 0) station.stationCount else null,
                    station.hostname.takeIf { it.isNotEmpty() },
                    when {
                        // The network comes from the page url, not the stream url. ".onion" is
                        // tested first, so a url that holds both counts as "tor". Empty strings
                        // become null, and a stationCount of 0 or less becomes null.
                        station.url.contains(".onion") -> "tor"
                        // contains matches anywhere in the url, so ".i2p" in a path or query also
                        // counts.
                        station.url.contains(".i2p") -> "i2p"
                        else -> "unknown"
                    },
                    station.latitude.takeIf { it.isNotEmpty() },
                    station.longitude.takeIf { it.isNotEmpty() },
                    station.likeCount,
                    null,
                    "approved",
                    0,
                    0,
                    null,
                    null,
                    null
                )
            }
            // The list is submitted even when empty, so old rows are cleared before the empty
            // state shows.
            fragment.resultsAdapter.submitList(mapped)
            if (mapped.isEmpty()) {
                fragment.emptyStateContainer.visibility = View.VISIBLE
                fragment.resultsRecyclerView.visibility = View.GONE
            } else {
                fragment.emptyStateContainer.visibility = View.GONE
                fragment.resultsRecyclerView.visibility = View.VISIBLE
            }
            // The count line uses mapped.size, which equals the incoming list size because map
            // keeps every item.
            fragment.resultsCount.text = fragment.getString(2131820661, mapped.size)
            // Arriving results end any swipe refresh, whatever started it.
            fragment.swipeRefresh.isRefreshing = false
        }
    }

    private fun showLoading(isLoading: Boolean) {
        // While the results panel is hidden, loading changes leave both indicators as they are.
        if (fragment.showingResults) {
            // The full loading view appears only when nothing is listed. With rows present, the
            // swipe spinner shows instead, so the old results stay visible.
            if (isLoading && fragment.resultsAdapter.itemCount == 0) {
                fragment.loadingContainer.visibility = View.VISIBLE
            } else {
                fragment.loadingContainer.visibility = View.GONE
            }
            // For example, loading with 0 rows shows the loading view and no spinner, loading with
            // 5 rows hides it and spins, and not loading turns both off.
            fragment.swipeRefresh.isRefreshing = isLoading && fragment.resultsAdapter.itemCount > 0
        }
    }
    private fun showGenreFilter(genreLabel: String?) {
        // A null label hides the chip and leaves its old text in place.
        if (genreLabel != null) {
            fragment.genreFilterChip.text = genreLabel
            fragment.genreFilterChip.visibility = View.VISIBLE
        } else {
            fragment.genreFilterChip.visibility = View.GONE
        }
    }
    private fun updateLikedIds(ids: Set<String>) {
        // All three adapters receive the same set, so a like shows the same in every list.
        fragment.torStationsAdapter.setLikedIds(ids)
        fragment.i2pStationsAdapter.setLikedIds(ids)
        fragment.resultsAdapter.setLikedIds(ids)
    }
    private fun updateSavedIds(ids: Set<String>) {
        // Only rows whose saved state flipped are rebound, with a "saved_status" payload for a
        // partial bind. For example, stationId "42" is looked up as "registry_42".
        val oldIds = fragment.resultsAdapter.setSavedIds
        fragment.resultsAdapter.setSavedIds = ids
        fragment.resultsAdapter.currentList.forEachIndexed { index, station ->
            val key = "registry_" + station.stationId
            // Rows whose state did not change are skipped. A changed row is notified with a
            // payload, which RecyclerView hands to the three-argument onBindViewHolder instead of
            // reporting a plain full change.
            if (oldIds.contains(key) != ids.contains(key)) {
                fragment.resultsAdapter.notifyItemChanged(index, "saved_status")
            }
        }
    }
}
