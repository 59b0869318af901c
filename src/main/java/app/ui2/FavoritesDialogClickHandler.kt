/*
 * Handles clicks from the favorites page's dialogs. The mode, fixed at construction, picks the
 * branch. Mode 0 deletes the selected stations in the background. Mode 1 stores the sort order,
 * reloads, and may show a one-time hint. Other modes build and open the genre dialog, linking its
 * adapter, loader and buttons through shared Ref holders. In those holders, callbacks created
 * early read values that are filled in later.
 */
package app.ui2

import android.content.Context
import android.content.DialogInterface
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.data.radio.SortOrder
import app.ui.ClickDispatcher
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.opensource.i2pradio.R
import com.opensource.i2pradio.ui.MaxHeightRecyclerView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Mode 0 acts on the selected favorites, mode 1 applies the chosen sort order, and any other mode
 * builds the genre filter dialog.
 */
class FavoritesDialogClickHandler(private val host: FavoritesFragment, private val mode: Int) : android.content.DialogInterface.OnClickListener {
    /**
     * The dialog may be null: FavoritesFragment calls this directly with null for the genre
     * dialog. Only mode 1 uses it, and then through a safe call.
     */
    override fun onClick(di: DialogInterface?, which: Int) {
        val favoritesFragment = host
        when (mode) {
            0 -> {
                // The selection is copied before the IO job starts, so later selection changes do
                // not affect the running job.
                val selected = favoritesFragment.adapter.selectedIds.toList()
                // The selected ids are passed to the delete coroutine as strings.
                favoritesFragment.lifecycleScope.launch(Dispatchers.IO) { deleteStationsCoroutine(favoritesFragment, ArrayList(selected.map { it.toString() })) }
            }
            1 -> {
                // `which` is the chosen item index and must follow SortOrder.entries order; an
                // out-of-range index throws.
                favoritesFragment.sortOrder = SortOrder.entries[which]
                // Saved by enum name, so renaming a SortOrder constant makes stored values stop
                // matching.
                favoritesFragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putString("sort_order", favoritesFragment.sortOrder.name).apply()
                // Reload runs before dismiss, so the list and the drag state already follow the
                // new order when the dialog closes.
                favoritesFragment.reload()
                di?.dismiss()
                // The custom-order hint appears only once; the flag is written before showing, so
                // dismissing the hint never brings it back.
                if (favoritesFragment.sortOrder == SortOrder.CUSTOM && !favoritesFragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getBoolean("custom_order_hint_shown", false)) {
                    favoritesFragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putBoolean("custom_order_hint_shown", true).apply()
                    val dialogBuilder = MaterialAlertDialogBuilder(favoritesFragment.requireContext())
                    dialogBuilder.setTitle(favoritesFragment.getString(R.string.station_order_hint_title))
                    dialogBuilder.setMessage(favoritesFragment.getString(R.string.station_order_hint))
                    dialogBuilder.setPositiveButton(favoritesFragment.getString(R.string.action_ok), null)
                    dialogBuilder.show()
                }
            }
            else -> {
                val context = favoritesFragment.requireContext()
                // Inflated without a parent because the alert dialog becomes the view's container.
                val inflate = favoritesFragment.layoutInflater.inflate(R.layout.dialog_genre_filter, null)
                val recycler = inflate.findViewById<MaxHeightRecyclerView>(R.id.genre_dialog_list)
                // Caps the list at 360 dp in pixels, for example 720 px at density 2.0.
                recycler.maxHeightPx = (360 * favoritesFragment.resources.displayMetrics.density).toInt()
                val loadingText = inflate.findViewById<TextView>(R.id.loading_text)
                val selectedCount = inflate.findViewById<TextView>(R.id.selected_count)
                val selectAll = inflate.findViewById<MaterialButton>(R.id.select_all)
                val selectNone = inflate.findViewById<MaterialButton>(R.id.select_none)
                val clearButton = inflate.findViewById<MaterialButton>(R.id.clear_button)
                recycler.setLayoutManager(LinearLayoutManager(context))
                // Replaced by the loader below once the dialog exists
                val refresh = Ref.ObjectRef<Function0<Unit>>()
                refresh.element = {}
                // Callbacks built before the adapter reach it through this reference, which is
                // filled right after construction.
                val adapterRef = Ref.ObjectRef<GenreListAdapter>()
                // The two GenreEditHandler variants, 0 and 1, become the adapter's tap callbacks.
                // UpdateViewsAction keeps the count and buttons in step with the selection.
                val genreAdapter = GenreListAdapter(
                    GenreEditHandler(favoritesFragment, refresh, 0),
                    GenreEditHandler(favoritesFragment, refresh, 1),
                    UpdateViewsAction(adapterRef, selectedCount, favoritesFragment, selectAll, selectNone, clearButton)
                )
                adapterRef.element = genreAdapter
                recycler.adapter = genreAdapter
                // The dialog is created before the loader and listeners because the clear button's
                // handler needs it for dismissal.
                val dialog = MaterialAlertDialogBuilder(context).setView(inflate).create()
                refresh.element = GenreListReload(favoritesFragment, adapterRef, loadingText, recycler, selectedCount, selectAll, selectNone, clearButton)
                clearButton.setOnClickListener(ClickHandler(adapterRef, 0, dialog))
                selectAll.setOnClickListener(ClickDispatcher(6, adapterRef))
                // The select-none button opens the confirmation for removing the selected genres,
                // through ListActionClickListener kind 0.
                selectNone.setOnClickListener(ListActionClickListener(adapterRef, favoritesFragment, refresh))
                // Sets the count and button visibility once before any data arrives.
                FavoritesFragment.updateViews(adapterRef, selectedCount, favoritesFragment, selectAll, selectNone, clearButton)
                // The first load runs only after every listener and the loader are in place, and
                // before the dialog is shown.
                refresh.element.invoke()
                dialog.show()
            }
        }
    }
}
