package app.ui2

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.opensource.i2pradio.R

/**
 * Drives the multi-select action mode for stations; on exit it clears the selection and releases
 * the fragment's reference to the mode.
 */
class RadioActionModeCallback(private val fragment: FavoritesFragment) : ActionMode.Callback {

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.menu_radio_selection, menu)
        fragment.fabAddRadio.hide()
        return true
    }

    /**
     * Returning false tells the framework the menu was not changed, so it is not redrawn.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_select_all -> {
                val a = fragment
                // Clearing first leaves the selection exactly equal to the stations currently in
                // the adapter.
                a.adapter.selectedIds.clear()
                a.adapter.selectedIds.addAll(a.adapter.stations.map { it.id })
                a.adapter.notifyDataSetChanged()
                a.updateActionMode()
                true
            }
            R.id.action_delete -> {
                val a = fragment
                val count = a.adapter.selectedIds.size
                // With nothing selected, delete just ends the mode and shows no dialog.
                if (count == 0) {
                    a.actionMode?.finish()
                } else {
                    MaterialAlertDialogBuilder(a.requireContext())
                        .setTitle(a.getString(R.string.delete_station_confirm_title))
                        .setMessage(if (count > 1) a.getString(R.string.delete_stations_confirm, count) else a.getString(R.string.delete_station_title, count))
                        .setNegativeButton(a.getString(R.string.cancel), null)
                        .setPositiveButton(a.getString(R.string.delete)) { _, _ -> a.performDelete() }
                        .show()
                }
                true
            }
            else -> false
        }
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        val a = fragment
        a.adapter.selectionMode = false
        a.adapter.selectedIds.clear()
        a.adapter.notifyDataSetChanged()
        // Dropped so the fragment never keeps a finished mode.
        a.actionMode = null
        a.fabAddRadio.show()
    }
}
