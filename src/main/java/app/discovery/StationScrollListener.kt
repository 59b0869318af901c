package app.discovery

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import u0.c0_2
import u0.s_2

/**
 * kind 0 pages a DiscoveryFragment list. Any other kind updates the s_2 passed as target.
 */
class StationScrollListener(
    val `kind`: Int,
    val `target`: Any,
) : c0_2() {
    override fun b(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when (`kind`) {
            0 -> {
                var layoutManager = recyclerView.getLayoutManager() as LinearLayoutManager
                var itemCount = layoutManager.D()
                var lastVisiblePosition = layoutManager.Q0()
                // Loading starts within five rows of the end: with 40 items it triggers at
                // lastVisiblePosition 35. An empty list never triggers.
                if (itemCount > 0 && lastVisiblePosition >= itemCount - 5) {
                    var stationViewModel = (`target` as DiscoveryFragment).stationViewModel()
                    // A null flag does not block loading. Only loading true or canLoadMoreData
                    // false stops it.
                    if (stationViewModel.loadingData.d() != true && stationViewModel.canLoadMoreData.d() != false) {
                        // The offset advances one page before loading, so 20 with pageSize 20
                        // becomes 40.
                        stationViewModel.pageOffset = stationViewModel.pageSize + stationViewModel.pageOffset
                        stationViewModel.loadStations(replace = true)
                    }
                }
            }
            else -> {
                var scrollOffset = recyclerView.computeHorizontalScrollOffset()
                var verticalScrollOffset = recyclerView.computeVerticalScrollOffset()
                var controller = `target` as s_2
                var range = controller.s.computeVerticalScrollRange()
                var trackLength = controller.r
                var minThumbSize = controller.a
                // t is set only when the range exceeds the track and the track is at least a. A
                // true t therefore means range is above zero for the divisions below.
                controller.t = (range - trackLength) > 0 && trackLength >= minThumbSize
                var horizontalScrollRange = controller.s.computeHorizontalScrollRange()
                var horizontalTrackLength = controller.q
                controller.u =
                        (horizontalScrollRange - horizontalTrackLength) > 0 && horizontalTrackLength >= minThumbSize
                if (controller.t || controller.u) {
                    if (controller.t) {
                        // (track/2 + offset) * track / range. Track 1000, range 4000 and offset
                        // 1000 give 1500*1000/4000 = 375.
                        controller.l = ((trackLength.toFloat() / 2.0f +
                                verticalScrollOffset) * trackLength / range).toInt()
                        // track² / range, capped at the track: 1000*1000/4000 = 250.
                        controller.k =
                                minOf<Int>(trackLength, (trackLength * trackLength) / range)
                    }
                    if (controller.u) {
                        controller.o =
                                ((horizontalTrackLength.toFloat() / 2.0f + scrollOffset) * horizontalTrackLength / horizontalScrollRange).toInt()
                        controller.n =
                                minOf<Int>(horizontalTrackLength, (horizontalTrackLength * horizontalTrackLength) / horizontalScrollRange)
                    }
                    var animationState = controller.v
                    // l(1) is called only when v is 0 or 1. When neither flag is set, l(0) is
                    // called unless v is already 0.
                    if (animationState == 0 || animationState == 1) {
                        controller.l(1)
                    }
                } else if (controller.v != 0) {
                    controller.l(0)
                }
            }
        }
    }
}
