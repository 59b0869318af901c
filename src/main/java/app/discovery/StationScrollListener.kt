/*
 * Requests the next page of stations when a DiscoveryFragment list scrolls near its end. kind
 * selects the behaviour, and target must be a DiscoveryFragment when kind is 0.
 */
package app.discovery

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * kind 0 pages a DiscoveryFragment list. Any other kind does nothing.
 */
class StationScrollListener(
    val `kind`: Int,
    val `target`: Any,
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when (`kind`) {
            0 -> {
                // The list must use a LinearLayoutManager, or the cast throws.
                var layoutManager = recyclerView.getLayoutManager() as LinearLayoutManager
                var itemCount = layoutManager.itemCount
                var lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                // Triggers within the last five items; with 20 items, a last visible position of
                // 15 or more qualifies.
                if (itemCount > 0 && lastVisiblePosition >= itemCount - 5) {
                    var stationViewModel = (`target` as DiscoveryFragment).stationViewModel()
                    // A null loading or can-load-more value does not block paging; only true and
                    // false respectively do.
                    if (stationViewModel.loadingData.value != true && stationViewModel.canLoadMoreData.value != false) {
                        // The offset advances by one page before loading; offset 0 with pageSize
                        // 20 becomes 20.
                        stationViewModel.pageOffset = stationViewModel.pageSize + stationViewModel.pageOffset
                        stationViewModel.loadStations(replace = true)
                    }
                }
            }
        }
    }
}
