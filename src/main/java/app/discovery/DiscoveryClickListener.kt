/*
 * Routes clicks from the discovery screen's controls to the fragment and its view model, with the
 * constructor id picking one branch per control. Most preset branches follow the same order: set
 * the fragment's filter label, close the filter menu, then ask the view model for the new station
 * set. Other branches build dialogs whose clicks go to TagListAdapter, SearchTextWatcher,
 * DialogChoiceListener or ChoiceClickListener. Some branches reset paging themselves by zeroing
 * pageOffset and emptying stationsData before calling loadStations. Any id not matched, negative
 * ones included, hides the keyboard and moves focus to the results search field.
 */
package app.discovery

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.radio.station.FilterCategory
import app.radio.station.TagInfo
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.color.MaterialColors
import kotlin.jvm.internal.Ref
import com.opensource.i2pradio.R

/**
 * Holds the fragment rather than a copy of its state and reads the view model on every click, so
 * each branch sees the filter state at click time, not at construction time.
 */
internal class DiscoveryClickListener(private val fragment: DiscoveryFragment, private val id: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (id) {
            // Only opens the menu; each preset branch below closes it again once a choice is made.
            0 -> fragment.setFilterMenuOpen(true)
            1 -> {
                fragment.currentFilterLabel = fragment.getString(R.string.discovery_browse_tor)
                fragment.setFilterMenuOpen(false)
                fragment.viewModel.switchToTor()
            }
            2 -> {
                fragment.currentFilterLabel = fragment.getString(R.string.discovery_browse_i2p)
                fragment.setFilterMenuOpen(false)
                fragment.viewModel.switchToI2p()
            }
            3 -> {
                // A null value makes the click do nothing at all, while an empty list shows a
                // toast instead of an empty dialog.
                val genres = fragment.viewModel.tagOptionsView.value
                if (genres != null) {
                    if (genres.isEmpty()) {
                        // The toast shows unless the boolean toast_messages_disabled in this
                        // preferences file is true; a missing key reads as false, so toasts show
                        // by default.
                        if (!fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                                .getBoolean("toast_messages_disabled", false)) {
                            Toast.makeText(fragment.requireContext(), R.string.discovery_no_genres_loaded, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        val context = fragment.requireContext()
                        val container = LinearLayout(context)
                        container.orientation = LinearLayout.VERTICAL
                        container.setPadding(0, 8, 0, 0)
                        val searchInput = TextInputEditText(context)
                        searchInput.hint = fragment.getString(R.string.discovery_filter_genres)
                        searchInput.inputType = InputType.TYPE_CLASS_TEXT
                        val searchLayout = TextInputLayout(context)
                        searchLayout.boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_FILLED
                        searchLayout.isHintEnabled = true
                        searchLayout.endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
                        searchLayout.setStartIconDrawable(R.drawable.ic_search_24)
                        searchLayout.addView(searchInput)
                        val layoutLP = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        layoutLP.setMargins(24, 0, 24, 8)
                        container.addView(searchLayout, layoutLP)
                        val divider = View(context)
                        divider.setBackgroundColor(MaterialColors.getColor(divider, com.google.android.material.R.attr.colorOutlineVariant))
                        container.addView(divider, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1))
                        val recyclerView = RecyclerView(context)
                        recyclerView.setLayoutManager(LinearLayoutManager(context))
                        // Fixed list height of 450 density-independent pixels converted to pixels,
                        // for example 900 px at density 2.0, so the list area keeps one height
                        // however many genres pass the filter.
                        val heightPx = (450 * recyclerView.resources.displayMetrics.density).toInt()
                        recyclerView.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightPx))
                        recyclerView.setClipToPadding(false)
                        recyclerView.setPadding(0, 8, 0, 8)
                        // Shared between the adapter and the search watcher so filtering updates the shown list
                        val filteredGenresRef = Ref.ObjectRef<Any?>()
                        // Starts as a mutable copy, so changes made through the ref leave genres
                        // untouched; genres itself is handed to the watcher separately.
                        filteredGenresRef.element = genres.toMutableList()
                        val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                        builder.setTitle(R.string.discovery_select_genre)
                        builder.setView(container)
                        // Cancel is wired as the positive button with no listener, so pressing it
                        // only dismisses the dialog.
                        builder.setPositiveButton(android.R.string.cancel, null)
                        // The dialog must exist before the adapter because TagListAdapter takes it
                        // as a constructor argument; show() comes last, after the list and watcher
                        // are attached.
                        val dialog = builder.create()
                        val dialogAdapter = TagListAdapter(filteredGenresRef, fragment, dialog)
                        recyclerView.setAdapter(dialogAdapter)
                        searchInput.addTextChangedListener(SearchTextWatcher(filteredGenresRef, genres, dialogAdapter, fragment, 1))
                        // Added after the search field and divider, so the list sits at the bottom
                        // of the dialog body.
                        container.addView(recyclerView)
                        dialog.show()
                    }
                }
            }
            // Country presets pass two-letter codes to filterByCountryName, while the language
            // presets below pass lowercase English names to filterByLanguageName.
            4 -> {
                fragment.currentFilterLabel = fragment.getString(R.string.explorer_country_us)
                fragment.setFilterMenuOpen(false)
                fragment.viewModel.filterByCountryName("US")
            }
            5 -> {
                fragment.currentFilterLabel = fragment.getString(R.string.explorer_country_de)
                fragment.setFilterMenuOpen(false)
                fragment.viewModel.filterByCountryName("DE")
            }
            6 -> {
                fragment.currentFilterLabel = fragment.getString(R.string.explorer_language_es)
                fragment.setFilterMenuOpen(false)
                fragment.viewModel.filterByLanguageName("spanish")
            }
            7 -> {
                fragment.currentFilterLabel = fragment.getString(R.string.explorer_language_fr)
                fragment.setFilterMenuOpen(false)
                fragment.viewModel.filterByLanguageName("french")
            }
            8 -> {
                fragment.currentFilterLabel = fragment.getString(R.string.explorer_language_en)
                fragment.setFilterMenuOpen(false)
                fragment.viewModel.filterByLanguageName("english")
            }
            9 -> {
                fragment.currentFilterLabel = fragment.getString(R.string.discovery_browse_most_voted)
                fragment.setFilterMenuOpen(false)
                fragment.viewModel.showTopVoted()
            }
            10 -> {
                fragment.currentFilterLabel = fragment.getString(R.string.discovery_browse_most_clicked)
                fragment.setFilterMenuOpen(false)
                // Unlike the top-voted and random branches, which each call one view-model method,
                // this branch resets inline. It sets the mode first, then clears the filter state,
                // puts the offset back to 0 and empties the list, so loadStations(false) starts
                // from the first page with no stale rows.
                fragment.viewModel.modeData.value = FilterCategory.TOP_CLICKED
                fragment.viewModel.clearFilterState()
                fragment.viewModel.pageOffset = 0
                fragment.viewModel.stationsData.value = emptyList()
                fragment.viewModel.loadStations(false)
            }
            11 -> {
                fragment.currentFilterLabel = fragment.getString(R.string.discovery_browse_random)
                fragment.setFilterMenuOpen(false)
                fragment.viewModel.showRandomStations()
            }
            12 -> {
                // Leaves the search results and flips back to the discovery container. It then
                // clears the country, tag and language filters and the label, resets paging, and
                // reloads countries with true.
                fragment.isSearchActive = false
                fragment.resultsContainer.setVisibility(View.GONE)
                fragment.discoveryContainer.setVisibility(View.VISIBLE)
                fragment.hideKeyboard()
                fragment.viewModel.filterByCountry(null)
                fragment.viewModel.tagFilterData.value = null
                fragment.viewModel.pageOffset = 0
                fragment.viewModel.stationsData.value = emptyList()
                fragment.viewModel.filterByLanguage(null)
                fragment.viewModel.clearFilterState()
                fragment.currentFilterLabel = ""
                fragment.viewModel.loadCountries(true)
            }
            13 -> {
                // While filtering, the dialog offers only the clear item. It is titled by the
                // current scope: TOR and I2P get their own titles, and any other scope, null
                // included, falls back to the clear string.
                if (fragment.viewModel.isFiltering()) {
                    val currentMode = fragment.viewModel.filterModeView.value
                    val title = when (currentMode) {
                        FilterScope.TOR -> fragment.getString(R.string.discovery_browse_tor)
                        FilterScope.I2P -> fragment.getString(R.string.discovery_browse_i2p)
                        else -> fragment.getString(R.string.clear)
                    }
                    val items = arrayOf(fragment.getString(R.string.clear))
                    val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                    builder.setTitle(title)
                    builder.setItems(items, DialogChoiceListener(fragment, 1))
                    builder.show()
                } else {
                    // Order matters because the dialog reports the clicked index to
                    // DialogChoiceListener in mode 0: 0 is clear, 1 most voted, 2 most clicked, 3
                    // English and 4 browse all.
                    val standardItems = arrayOf(
                        fragment.getString(R.string.clear),
                        fragment.getString(R.string.discovery_browse_most_voted),
                        fragment.getString(R.string.discovery_browse_most_clicked),
                        fragment.getString(R.string.explorer_language_en),
                        fragment.getString(R.string.discovery_browse_all)
                    )
                    val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                    builder.setTitle(R.string.discovery_browse_most_voted)
                    builder.setItems(standardItems, DialogChoiceListener(fragment, 0))
                    builder.show()
                }
            }
            14 -> fragment.showCountryPicker()
            15 -> {
                // Clears only the country filter, keeping any tag and language filters, then
                // reloads from offset 0 and hides the country chip.
                fragment.viewModel.countryFilterData.value = null
                fragment.viewModel.pageOffset = 0
                fragment.viewModel.stationsData.value = emptyList()
                fragment.viewModel.loadStations(false)
                fragment.countryFilterChip.setVisibility(View.GONE)
            }
            16 -> fragment.showGenrePicker()
            17 -> {
                // In filtering mode the tag filter is left as is and reloadCurrent runs instead;
                // the genre chip is hidden in both cases.
                if (fragment.viewModel.isFiltering()) {
                    fragment.viewModel.reloadCurrent()
                } else {
                    fragment.viewModel.tagFilterData.value = null
                    fragment.viewModel.pageOffset = 0
                    fragment.viewModel.stationsData.value = emptyList()
                    fragment.viewModel.loadStations(false)
                }
                fragment.genreFilterChip.setVisibility(View.GONE)
            }
            18 -> fragment.showLanguagePicker()
            19 -> {
                fragment.viewModel.languageFilterData.value = null
                fragment.viewModel.pageOffset = 0
                fragment.viewModel.stationsData.value = emptyList()
                fragment.viewModel.loadStations(false)
                fragment.languageFilterChip.setVisibility(View.GONE)
            }
            20 -> {
                // options and actions are parallel lists: the dialog reports the clicked index,
                // and ChoiceClickListener receives the actions list, so the label at index i must
                // line up with actions[i].
                val options = java.util.ArrayList<CharSequence>()
                val actions = java.util.ArrayList<ActionRunnable>()
                val isFiltering = fragment.viewModel.isFiltering()
                // Each option appears only when its filter is unset. For example, not filtering,
                // with the country set and tag and language null, gives filter_clear and
                // clear_language_filter backed by ActionRunnable ids 2 and 3.
                if (!isFiltering && fragment.viewModel.countryFilterView.value == null) {
                    val str = fragment.getString(R.string.clear_country_filter)
                    options.add(str)
                    actions.add(ActionRunnable(fragment, 0))
                }
                // The middle option depends on the mode. While filtering it is tied to
                // filterTextView and ActionRunnable 1, otherwise to tagFilterView and
                // ActionRunnable 2; country and language options are never offered while
                // filtering.
                if (isFiltering) {
                    if (fragment.viewModel.filterTextView.value == null) {
                        val str = fragment.getString(R.string.filter_clear)
                        options.add(str)
                        actions.add(ActionRunnable(fragment, 1))
                    }
                } else {
                    if (fragment.viewModel.tagFilterView.value == null) {
                        val str = fragment.getString(R.string.filter_clear)
                        options.add(str)
                        actions.add(ActionRunnable(fragment, 2))
                    }
                }
                if (!isFiltering && fragment.viewModel.languageFilterView.value == null) {
                    val str = fragment.getString(R.string.clear_language_filter)
                    options.add(str)
                    actions.add(ActionRunnable(fragment, 3))
                }
                // Empty when nothing qualifies, for example while filtering with filter text
                // already set; the toast uses the same preference check as the genre branch.
                if (options.isEmpty()) {
                    if (!fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                            .getBoolean("toast_messages_disabled", false)) {
                        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.discovery_no_filter), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                    builder.setTitle(R.string.discovery_add_filter)
                    builder.setItems(options.toTypedArray<CharSequence>(), ChoiceClickListener(actions, 1))
                    builder.show()
                }
            }
            else -> {
                fragment.hideKeyboard()
                fragment.resultsSearchInput.requestFocus()
            }
        }
    }
}
