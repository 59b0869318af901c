/*
 * Displays the saved-station library. reload() updates the genre button and drag state and loads
 * stations for the genre filter and sort order on the IO dispatcher into loadedStations.
 * showStations() then narrows that list by the search text and diffs it into the adapter. The sort
 * order and genre filter come from shared preferences when the view is created; the search text
 * comes from the input's watcher. Row callbacks, dialog handlers and the action-mode callback call
 * back into public members such as reload, moveStation, saveOrder, performDelete and
 * updateActionMode.
 */
package app.ui2

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.controllers.EditorActionHandler
import app.controllers.RadioBroadcastReceiver
import app.data.radio.LoadStationsJob
import app.data.radio.RadioStationRepository
import app.data.radio.SortOrder
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.opensource.i2pradio.R
import com.opensource.i2pradio.RadioService
import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * The station library page: saved stations filtered by genre and search text, in the saved sort
 * order, with add/edit, like, popup actions, drag reorder and multi-select delete.
 */
class FavoritesFragment : Fragment() {
    lateinit var repository: RadioStationRepository
    lateinit var adapter: StationListAdapter
    lateinit var searchInput: TextInputEditText
    lateinit var fabAddRadio: FloatingActionButton
    lateinit var recyclerView: RecyclerView
    private lateinit var genreButton: MaterialButton
    private lateinit var emptyText: TextView

    /**
     * Read by applySortOrder and LoadStationsJob. It is restored from preferences in onViewCreated
     * and changed by the sort dialog.
     */
    @JvmField var sortOrder = SortOrder.DEFAULT
    /**
     * Null means all stations. Any non-null value also turns drag reorder off.
     */
    var genreFilter: String? = null
    /**
     * Holds the trimmed search text. An empty string shows every loaded station.
     */
    var searchQuery = ""
    /**
     * Non-null while the selection action mode is open. updateActionMode starts it at most once
     * and finishes it when the selection empties.
     */
    @JvmField var actionMode: ActionMode? = null
    /**
     * The last list loaded by LoadStationsJob, before search filtering. Typing refilters this list
     * without loading again.
     */
    private var loadedStations = emptyList<RadioStation>()

    /**
     * Created on first access from the store, factory and extras supplied by the three
     * ActivityViewModelLambda variants.
     */
    @Suppress("UNCHECKED_CAST")
    val viewModel: RadioViewModel by ViewModelLazy(
        RadioViewModel::class,
        ActivityViewModelLambda(this, 0) as () -> ViewModelStore,
        ActivityViewModelLambda(this, 2) as () -> ViewModelProvider.Factory,
        ActivityViewModelLambda(this, 1) as () -> CreationExtras
    )

    /**
     * Receives the like-state broadcast sent by FavoriteHelper.applyLikeResult while the view
     * exists.
     */
    private val likeReceiver = RadioBroadcastReceiver(4, this)

    /**
     * Built on first use, normally the applySortOrder call in the first reload, or the first drag
     * start.
     */
    @Suppress("UNCHECKED_CAST")
    private val itemTouchHelper: ItemTouchHelper by lazy(FragmentSetupAction(this, 0) as () -> ItemTouchHelper)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_favorites, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        repository = RadioStationRepository(requireContext())
        val prefs = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
        // An unknown stored name falls back to the default order.
        sortOrder = SortOrder.entries.firstOrNull { it.name == prefs.getString("sort_order", null) } ?: SortOrder.DEFAULT
        genreFilter = prefs.getString("genre_filter", null)

        searchInput = view.findViewById(R.id.library_search_input)
        fabAddRadio = view.findViewById(R.id.fab_add_radio)
        recyclerView = view.findViewById(R.id.library_recycler)
        genreButton = view.findViewById(R.id.library_genre_button)
        emptyText = view.findViewById(R.id.library_empty_text)

        adapter = StationListAdapter(
            onStationPlay = { playStation(it) },
            onStationDrag = { itemTouchHelper.startDrag(it) },
            // The row's menu button opens the popup (edit, move up, move down, delete) at that button.
            onStationEdit = { station ->
                (recyclerView.findViewHolderForItemId(station.id) as? StationViewHolder)?.let { StationPopupMenu(this)(station, it.playButton) }
            },
            onStationDelete = { deleteStation(it) },
            onSelectionChanged = { updateActionMode() },
            onStationHold = { station ->
                lifecycleScope.launch(Dispatchers.IO) {
                    // The like toggle runs on the IO dispatcher. reload is switched back to Main
                    // because it writes to views.
                    toggleStationLike(station)
                    withContext(Dispatchers.Main) { reload() }
                }
            }
        )
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        fabAddRadio.setOnClickListener(ActionClickListener(this, 0))
        view.findViewById<MaterialButton>(R.id.library_sort_button).setOnClickListener(ActionClickListener(this, 2))
        genreButton.setOnClickListener(ActionClickListener(this, 3))
        // Mode 2 reaches the handler's else branch, which builds the genre dialog. The null dialog
        // argument is not used there.
        view.findViewById<MaterialButton>(R.id.library_manage_genres_button).setOnClickListener { FavoritesDialogClickHandler(this, 2).onClick(null, 0) }

        searchInput.setOnEditorActionListener(EditorActionHandler(1, this))
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Each edit trims the text, refreshes drag state because a search disables drag,
                // and refilters the loaded list without querying the repository.
                searchQuery = s?.toString()?.trim() ?: ""
                applySortOrder()
                showStations()
            }
        })

        // Registered before the first reload so a like change made during loading still reaches
        // this page.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(likeReceiver, IntentFilter("com.opensource.i2pradio.LIKE_STATE_CHANGED"))
        reload()
    }

    override fun onDestroyView() {
        // Undoes the registration from onViewCreated, so like broadcasts stop once the views are
        // gone.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(likeReceiver)
        super.onDestroyView()
    }

    /** The genre dialog's name for the filter and for reloading under it. */
    var selectedGenre: String?
        get() = genreFilter
        set(value) { genreFilter = value }

    /**
     * Reloads from the repository. The search text is applied afterwards in showStations.
     */
    fun searchStations() = reload()

    /** Loads the stations of the current genre filter in the current sort order. */
    fun reload() {
        // The genre label and drag state are updated at once, before the asynchronous load, so
        // they match the new filter while the old list is still shown.
        updateGenreUi()
        applySortOrder()
        lifecycleScope.launch {
            @Suppress("UNCHECKED_CAST")
            val stations = withContext(Dispatchers.IO, LoadStationsJob(genreFilter, sortOrder, repository)) as List<RadioStation>
            loadedStations = stations
            // lifecycleScope follows the fragment, not its view. A load that finishes after
            // onDestroyView still stores the list but does not touch views.
            if (view != null) showStations()
        }
    }

    /** Shows the loaded stations whose name or genre contains the search text. */
    private fun showStations() {
        val query = searchQuery
        val shown = if (query.isEmpty()) loadedStations
        else loadedStations.filter { it.name.contains(query, true) || it.genre.contains(query, true) }
        // The diff is computed from the adapter's current list before that list is replaced. It is
        // dispatched after the assignment, so only changed rows update.
        val diff = DiffUtil.calculateDiff(ListDiffCallback(adapter.stations, shown, 0))
        adapter.stations = shown
        diff.dispatchUpdatesTo(adapter)
        emptyText.isVisible = shown.isEmpty()
    }

    fun clearResults() {
        // Empties only what is shown. Stored stations are untouched, and the next reload brings
        // them back.
        loadedStations = emptyList()
        showStations()
    }

    /** Drag reorder is on only in custom order over the whole, unsearched list. */
    fun applySortOrder() {
        // Example: CUSTOM order with genre "Rock" selected gives false. Custom order, no genre and
        // empty search gives true.
        adapter.dragEnabled = sortOrder == SortOrder.CUSTOM && genreFilter == null && searchQuery.isEmpty()
        // Passing null detaches the helper, so no drag gesture can start while reorder is off.
        itemTouchHelper.attachToRecyclerView(if (adapter.dragEnabled) recyclerView else null)
        // Rebinds every row so each picks up the new dragEnabled value.
        adapter.notifyDataSetChanged()
    }

    fun updateGenreUi() {
        genreButton.text = genreFilter?.let { genreLabel(it) } ?: getString(R.string.genre_all_stations)
    }

    /** English genre key (as stored) to its label in the app's language. */
    fun genreLabel(genre: String): String {
        // Keys and label ids are parallel lists and must stay in the same order and length. "Jazz"
        // is at index 15 in both.
        val keys = listOf("Alternative", "Ambient", "Blues", "Christian", "Classical", "Comedy", "Country", "Dance",
            "EDM", "Electronic", "Folk", "Funk", "Gospel", "Hip Hop", "Indie", "Jazz", "K-Pop", "Latin", "Lo-Fi",
            "Metal", "News", "Oldies", "Other", "Pop", "Punk", "R&B", "Reggae", "Rock", "Soul", "Sports", "Talk", "World")
        val labels = intArrayOf(R.string.genre_alternative, R.string.genre_ambient, R.string.genre_blues,
            R.string.genre_christian, R.string.genre_classical, R.string.genre_comedy, R.string.genre_country,
            R.string.genre_dance, R.string.genre_edm, R.string.genre_electronic, R.string.genre_folk, R.string.genre_funk,
            R.string.genre_gospel, R.string.genre_hip_hop, R.string.genre_indie, R.string.genre_jazz, R.string.genre_k_pop,
            R.string.genre_latin, R.string.genre_lo_fi, R.string.genre_metal, R.string.genre_news, R.string.genre_oldies,
            R.string.genre_other, R.string.genre_pop, R.string.genre_punk, R.string.genre_rnb, R.string.genre_reggae,
            R.string.genre_rock, R.string.genre_soul, R.string.genre_sports, R.string.genre_talk, R.string.genre_world)
        val index = keys.indexOf(genre)
        // The match is exact and case-sensitive. "jazz" or any key not listed is shown as stored.
        return if (index < 0) genre else getString(labels[index])
    }

    private fun playStation(station: RadioStation) {
        // The view model switches to the station before the service is asked to play it.
        viewModel.switchStation(station)
        val intent = Intent(requireContext(), RadioService::class.java).apply {
            action = "com.opensource.i2pradio.PLAY"
            putExtra("stream_url", station.streamUrl)
            putExtra("station_name", station.name)
            // The proxy host is sent empty when useProxy is off, while the port and type are sent
            // as stored.
            putExtra("proxy_host", if (station.useProxy) station.proxyHost else "")
            putExtra("proxy_port", station.proxyPort)
            putExtra("proxy_type", station.getProxyTypeEnum().name)
            putExtra("cover_art_uri", station.coverArtUri)
            putExtra("hls_hint", station.hlsHint)
            putExtra("codec_hint", station.codecHint)
            putExtra("station_id", station.id)
        }
        // Started as a foreground service, so the service must enter the foreground soon after it
        // starts.
        ContextCompat.startForegroundService(requireContext(), intent)
    }

    /** Moves a station one place up (-1) or down (1) in the custom order and stores the order. */
    fun moveStation(station: RadioStation, direction: Int) {
        // Example: shown [A, B, C], moving C up gives from 2, to 1, and removing C then inserting
        // it at 1 gives [A, C, B].
        val list = adapter.stations.toMutableList()
        val from = list.indexOfFirst { it.id == station.id }
        val to = from + direction
        // A station not in the shown list, or a move past either end such as moving the first row
        // up, changes nothing.
        if (from < 0 || to !in list.indices) return
        list.add(to, list.removeAt(from))
        saveOrder(list)
    }

    fun saveOrder(list: List<RadioStation>) {
        lifecycleScope.launch {
            // The whole shown list is stored as the new order, then reload reads it back from the
            // repository.
            repository.updateDisplayOrder(list)
            reload()
        }
    }

    fun deleteStation(station: RadioStation) {
        lifecycleScope.launch {
            removeStationCoroutine(this@FavoritesFragment, station)
            reload()
        }
    }

    /** Starts, updates or ends the selection action mode to match the adapter's selection. */
    fun updateActionMode() {
        // Selection mode without any selected id also ends the action mode.
        if (!adapter.selectionMode || adapter.selectedIds.isEmpty()) {
            actionMode?.finish()
            return
        }
        // Started only once; later calls just update the title of the existing mode.
        if (actionMode == null) actionMode = requireActivity().startActionMode(RadioActionModeCallback(this))
        // The title is the selection count, for example "3".
        actionMode?.title = adapter.selectedIds.size.toString()
    }

    fun performDelete() {
        // Only stations in the current shown list are deleted. A selected station hidden by the
        // search is kept.
        val selected = adapter.stations.filter { it.id in adapter.selectedIds }
        lifecycleScope.launch {
            deleteStationCoroutine(this@FavoritesFragment, selected)
            reload()
        }
    }

    /** Shows the genre selection count; select-all and remove apply only while genres are selected. */
    fun updateSelectionState(adapter: GenreListAdapter, countText: TextView, selectAll: MaterialButton, remove: MaterialButton, close: MaterialButton) {
        val count = adapter.selectedGenres.size
        // The count and select-all are shown only in selection mode.
        countText.isVisible = adapter.selectionMode
        countText.text = count.toString()
        selectAll.isVisible = adapter.selectionMode
        // Remove also needs at least one selected genre. Close stays visible in every state.
        remove.isVisible = adapter.selectionMode && count > 0
        close.isVisible = true
    }

    companion object {
        @JvmStatic
        fun updateViews(adapterRef: Ref.ObjectRef<GenreListAdapter>, countText: TextView, fragment: FavoritesFragment,
                        selectAll: MaterialButton, remove: MaterialButton, close: MaterialButton) {
            // Returns without change while the holder is still empty, before the genre adapter is
            // assigned.
            val adapter = adapterRef.element ?: return
            fragment.updateSelectionState(adapter, countText, selectAll, remove, close)
        }
    }
}
