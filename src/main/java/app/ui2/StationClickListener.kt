/*
 * One listener is built per view and station. The adapter supplies the behaviour, and this class
 * only picks the callback and passes the station or its id.
 */
package app.ui2

import android.view.View
import com.opensource.i2pradio.data.RadioStation

/** Dispatches clicks on a station row's views to the adapter's callbacks, chosen by [kind]. */
class StationClickListener(
    val owner: StationListAdapter,
    val station: RadioStation,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Kind 0 plays, or toggles the row when selection mode is on. Kind 1 passes the view for
        // dragging. Kind 2 edits. Any other value toggles selection.
        when (kind) {
            2 -> owner.onStationEdit(station)
            // selectionMode is checked at click time, so the listener needs no rebuild when
            // selection mode changes.
            0 ->
                if (owner.selectionMode) owner.toggleSelection(station.id)
                else owner.onStationPlay(station)
            1 -> owner.onStationDrag(station, view)
            else -> owner.toggleSelection(station.id)
        }
    }
}
