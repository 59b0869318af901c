/*
 * Drives the multi-select action mode of the favorites list. The mode's menu offers select-all and
 * delete, and the floating add button stays hidden while the mode lasts. The selection lives in
 * the adapter's selectedIds; ending the mode clears it along with the fragment's actionMode
 * reference.
 */
package app.ui2

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.opensource.i2pradio.R

class RadioActionModeCallback(private val fragment: FavoritesFragment) : ActionMode.Callback {

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.menu_radio_selection, menu)
        fragment.fabAddRadio.hide()
        return true
    }

    /**
     * Returning false means the menu is never changed after creation.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_select_all -> {
                // Clearing first makes the selection exactly the current stations, dropping ids no
                // longer listed.
                fragment.adapter.selectedIds.clear()
                fragment.adapter.selectedIds.addAll(fragment.adapter.stations.map { it.id })
                fragment.adapter.notifyDataSetChanged()
                fragment.updateActionMode()
                true
            }
            R.id.action_delete -> {
                val count = fragment.adapter.selectedIds.size
                // Delete with nothing selected just ends the mode.
                if (count == 0) {
                    fragment.actionMode?.finish()
                } else {
                    // Deletion happens only after confirmation; one station gets the
                    // single-station message.
                    MaterialAlertDialogBuilder(fragment.requireContext())
                        .setTitle(fragment.getString(R.string.delete_station_confirm_title))
                        .setMessage(if (count > 1) fragment.getString(R.string.delete_stations_confirm, count) else fragment.getString(R.string.delete_station_title, count))
                        .setNegativeButton(fragment.getString(R.string.cancel), null)
                        .setPositiveButton(fragment.getString(R.string.delete)) { _, _ -> fragment.performDelete() }
                        .show()
                }
                // Both actions report the click as handled, even when the dialog is cancelled.
                true
            }
            else -> false
        }
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        fragment.adapter.selectionMode = false
        fragment.adapter.selectedIds.clear()
        fragment.adapter.notifyDataSetChanged()
        fragment.actionMode = null
        fragment.fabAddRadio.show()
    }
}
