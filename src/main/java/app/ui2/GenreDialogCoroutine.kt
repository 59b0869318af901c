package app.ui2

import android.text.InputType
import android.view.View
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.controllers.DispatchFunction
import com.google.android.material.color.MaterialColors
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.opensource.i2pradio.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FavoritesFragment.showGenreDialog() {
    // A failed genre load does not stop the dialog. It still opens with only the pinned genres.
    val baseGenres = try {
        withContext(Dispatchers.IO) { repository.loadGenres() }
    } catch (e: Exception) {
        if (e is kotlinx.coroutines.CancellationException) throw e
        emptyList()
    }
    // The list shows labels, not raw genre values. The current filter is matched by its label too.
    val localizedBase = baseGenres.map { genreLabel(it) }
    val allStationsLabel = getString(R.string.genre_all_stations)
    val uncategorizedLabel = getString(R.string.genre_uncategorized)
    val pinnedGenres = listOf(
        getString(R.string.genre_all_stations),
        getString(2131820853),
        getString(2131820854),
        getString(2131820855),
        getString(2131820856),
        getString(2131820857),
        getString(2131820858),
        getString(2131820859),
        getString(2131820860),
        getString(2131820864),
        getString(2131820865),
        getString(2131820866),
        getString(2131820867),
        getString(2131820868),
        getString(2131820869),
        getString(2131820871),
        getString(2131820872),
        getString(2131820873),
        getString(2131820874),
        getString(2131820875),
        getString(2131820876),
        getString(2131820877),
        getString(2131820878),
        getString(2131820880),
        getString(2131820881),
        getString(2131820882),
        getString(2131820883),
        getString(2131820886),
        getString(2131820887),
        getString(2131820888),
        getString(2131820889),
        getString(2131820891),
        getString(R.string.genre_uncategorized)
    )
    val genres = pinnedGenres + localizedBase
    // The set drops labels that appear in both the pinned and loaded lists before the comparator
    // orders them.
    val allGenres = genres.toMutableSet().toList()
        .sortedWith(TitleAndMessage(allStationsLabel, uncategorizedLabel))
    val currentFilter = genreFilter
    // An unknown filter label gives indexOf -1, which is clamped to 0. Either that or no filter at
    // all highlights the first row.
    var selectedIndex = currentFilter?.let { allGenres.indexOf(genreLabel(it)).coerceAtLeast(0) } ?: 0
    // Shared with the list and button callbacks, which update or read it later
    val selectedGenre = Ref.ObjectRef<String?>()
    // Starts as the current filter's label, or null when no filter is set.
    selectedGenre.element = currentFilter?.let { genreLabel(it) }

    val builder = MaterialAlertDialogBuilder(requireContext())
    builder.setTitle(getString(R.string.filter_by_genre))

    val dialogLayout = android.widget.LinearLayout(requireContext()).apply {
        orientation = android.widget.LinearLayout.VERTICAL
        setPadding(0, 8, 0, 0)
    }

    val filterInput = TextInputEditText(requireContext()).apply {
        hint = getString(R.string.search_hint)
        inputType = InputType.TYPE_CLASS_TEXT
    }
    val filterLayout = TextInputLayout(
        requireContext(),
        null
    ).apply {
        boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_FILLED
        isHintEnabled = true
        endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
        setStartIconDrawable(R.drawable.ic_search)
        addView(filterInput)
    }
    val inputParams = android.widget.LinearLayout.LayoutParams(
        android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
    ).apply {
        setMargins(24, 0, 24, 8)
    }
    dialogLayout.addView(filterLayout, inputParams)

    val divider = View(requireContext()).apply {
        setBackgroundColor(MaterialColors.getColor(this, R.attr.divider_color))
    }
    val dividerParams = android.widget.LinearLayout.LayoutParams(
        android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
        1
    )
    dialogLayout.addView(divider, dividerParams)

    val recyclerView = androidx.recyclerview.widget.RecyclerView(requireContext()).apply {
        layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
        // The list is a fixed 400dp tall in pixels. For example, a density of 2.0 gives 800 px.
        val height = (400 * resources.displayMetrics.density).toInt()
        layoutParams = android.widget.LinearLayout.LayoutParams(
            android.widget.LinearLayout.LayoutParams.MATCH_PARENT, height
        )
        clipToPadding = false
        setPadding(0, 8, 0, 0)
    }

    // This is a Ref so the text watcher shares the same holder. It starts as a separate copy of
    // the full list.
    val filteredGenres = Ref.ObjectRef<Any?>()
    filteredGenres.element = allGenres.toList()
    @Suppress("UNCHECKED_CAST")
    val adapter = ChoiceListAdapter(filteredGenres.element as List<String>, selectedIndex, DispatchFunction(3, Action(selectedGenre, 0)))
    recyclerView.adapter = adapter

    // The watcher gets allGenres unchanged, so each query can be matched against the full list.
    filterInput.addTextChangedListener(FilterTextWatcher(filteredGenres, allGenres, adapter, 0))

    dialogLayout.addView(recyclerView)

    builder.setView(dialogLayout)
    builder.setNegativeButton(android.R.string.cancel, null)
    builder.setNeutralButton(getString(2131820975), ClearListener(this, 2))
    builder.setPositiveButton(android.R.string.ok, DialogClickHandler(this, selectedGenre, allStationsLabel, 2))
    val dialog = builder.create()
    dialog.show()
}
