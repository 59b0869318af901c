/*
 * Lets the user reorder library rows by dragging them vertically. Dragging is allowed only while
 * the adapter's dragEnabled is set, and swiping is never enabled. Each onMove rebuilds the
 * adapter's list with the row in its new place and animates only that move. clearView runs once
 * the drag is released and passes the final list to saveOrder, so storage is written once per
 * drag, not once per step.
 */
package app.ui2

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag reorder of the library list: rows move while dragged (by their handle), and the new order
 * is stored as the custom order when the drag ends.
 */
class StationReorderCallback(private val fragment: FavoritesFragment) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (fragment.adapter.dragEnabled) makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) else 0

    /**
     * Long press never starts a drag, so a drag begins only when startDrag is called on the
     * attached ItemTouchHelper.
     */
    override fun isLongPressDragEnabled(): Boolean = false

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        val stations = fragment.adapter.stations.toMutableList()
        // bindingAdapterPosition is -1 while a row has no adapter position, and this check then
        // refuses the move instead of indexing out of range.
        if (from !in stations.indices || to !in stations.indices) return false
        // The remove-then-insert shifts the rows in between. For example, moving from 1 to 3 in
        // [A,B,C,D] removes B to give [A,C,D], then inserts it at 3 to give [A,C,D,B].
        stations.add(to, stations.removeAt(from))
        fragment.adapter.stations = stations
        fragment.adapter.notifyItemMoved(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        fragment.saveOrder(fragment.adapter.stations)
    }
}
