/*
 * Dispatches a click by kind. Kind 0 confirms removing the selected genres in the genre dialog.
 * Kind 1 closes the tag dialog and starts a tag search on a DiscoveryFragment. Any other kind
 * opens or deletes a station in a discovery list. The three arguments are untyped, and each branch
 * casts them to its own types, so arguments that do not match the kind throw ClassCastException on
 * click.
 */
package app.ui2

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.discovery.DiscoveryFragment
import app.discovery.StationListAdapter
import app.radio.station.TagInfo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.opensource.i2pradio.R
import radio.registry.ApiStation
import kotlin.jvm.internal.Ref

/**
 * Click listener whose behaviour depends on [kind].
 */
class ListActionClickListener(
    val arg1: Any?,
    val arg2: Any?,
    val arg3: Any?,
    val kind: Int
) : View.OnClickListener {

    /**
     * Maps to kind 0 with the callback ref as arg2 and the fragment as arg3, which is the order
     * onClick reads them in.
     */
    constructor(
        adapterRef: Ref.ObjectRef<*>,
        fragment: FavoritesFragment,
        callbackRef: Ref.ObjectRef<*>
    ) : this(adapterRef, callbackRef, fragment, 0)

    /**
     * The kind is fixed at construction, so one listener always runs the same branch.
     */
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // The ref is read at click time, so the adapter only has to be assigned before the
                // first click, not before this listener is built.
                val adapterRef = arg1 as Ref.ObjectRef<*>
                // The adapter is a lateinit local captured by reference
                val adapter = (adapterRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property adapter has not been initialized")) as GenreListAdapter

                // Copied to a list so the dialog and the delete callback keep the selection as it
                // was when the button was pressed.
                val selectedGenres = adapter.selectedGenres.toList()
                // With nothing selected, no dialog is shown.
                if (selectedGenres.isEmpty()) return

                // Built now but only run from the dialog's positive button.
                val onRemoved = ResetGenreSelection(adapterRef, arg2 as Ref.ObjectRef<*>, 2)
                // The message receives the number of selected genres, for example 3.
                val fragment = arg3 as FavoritesFragment
                MaterialAlertDialogBuilder(fragment.requireContext())
                    .setTitle(fragment.requireContext().getString(R.string.dialog_remove_genres_title))
                    .setMessage(fragment.requireContext().getString(R.string.dialog_remove_genres_message, selectedGenres.size))
                    .setPositiveButton(
                        fragment.getString(R.string.remove),
                        DialogClickHandler(fragment, selectedGenres, onRemoved, 0)
                    )
                    .setNegativeButton(fragment.getString(R.string.cancel), null)
                    .show()
            }
            // Closes the tag dialog first, then switches the fragment to tag search and loads
            // stations for the chosen tag.
            1 -> {
                (arg1 as AlertDialog).dismiss()
                // The title changes and categories are hidden before the tag is selected and
                // stations are loaded.
                val fragment = arg2 as DiscoveryFragment

                fragment.title = fragment.getString(R.string.tag_search_title)
                fragment.showCategories(false)
                fragment.viewModel.selectTag(arg3 as TagInfo)
                fragment.viewModel.loadStations()
            }
            else -> {
                // Arguments for this kind are the discovery adapter, the station's saved-id key
                // and the registry station.
                val adapter = arg1 as StationListAdapter
                val key = arg2 as String
                val station = arg3 as ApiStation

                // Toggle keyed by the "registry_" key: a station not yet saved is opened, a saved
                // one is deleted.
                if (!adapter.savedIds.contains(key)) {
                    // The callbacks are nullable, so an unset callback makes the click do nothing.
                    adapter.onOpen?.invoke(station)
                } else {
                    adapter.onDelete?.invoke(station)
                }
            }
        }
    }
}
