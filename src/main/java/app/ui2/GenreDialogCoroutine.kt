/*
 * Loads the stored genres in the background, merges them with a fixed list of localized genre
 * labels, and shows a dialog. The dialog has a search field, a one-pixel divider and a scrolling
 * single-choice list. Mutable holders carry the current pick and the filtered list between the
 * adapter callback, the text watcher and the OK button. These holders stay live after this
 * function returns, because the dialog is still showing.
 */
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
    val baseGenres = try {
        // The repository is read on the IO dispatcher, so the disk or database work stays off the
        // main thread.
        withContext(Dispatchers.IO) { repository.loadGenres() }
    } catch (e: Exception) {
        // Cancellation is rethrown so the caller's coroutine still stops. Any other failure falls
        // back to an empty list, so the dialog still opens with the pinned genres.
        if (e is kotlinx.coroutines.CancellationException) throw e
        emptyList()
    }
    val localizedBase = baseGenres.map { genreLabel(it) }
    val allStationsLabel = getString(R.string.genre_all_stations)
    val uncategorizedLabel = getString(R.string.genre_uncategorized)
    val pinnedGenres = listOf(
        getString(R.string.genre_all_stations),
        getString(R.string.genre_alternative),
        getString(R.string.genre_ambient),
        getString(R.string.genre_blues),
        getString(R.string.genre_christian),
        getString(R.string.genre_classical),
        getString(R.string.genre_comedy),
        getString(R.string.genre_country),
        getString(R.string.genre_dance),
        getString(R.string.genre_edm),
        getString(R.string.genre_electronic),
        getString(R.string.genre_folk),
        getString(R.string.genre_funk),
        getString(R.string.genre_gospel),
        getString(R.string.genre_hip_hop),
        getString(R.string.genre_indie),
        getString(R.string.genre_jazz),
        getString(R.string.genre_k_pop),
        getString(R.string.genre_latin),
        getString(R.string.genre_lo_fi),
        getString(R.string.genre_metal),
        getString(R.string.genre_news),
        getString(R.string.genre_oldies),
        getString(R.string.genre_pop),
        getString(R.string.genre_punk),
        getString(R.string.genre_rnb),
        getString(R.string.genre_reggae),
        getString(R.string.genre_rock),
        getString(R.string.genre_soul),
        getString(R.string.genre_sports),
        getString(R.string.genre_talk),
        getString(R.string.genre_world),
        getString(R.string.genre_uncategorized)
    )
    val genres = pinnedGenres + localizedBase
    // Converting to a set drops labels that appear in both lists, such as a stored genre whose
    // label equals a pinned one. The result is then ordered by GenreLabelComparator, which is
    // given the all-stations and uncategorized labels.
    val allGenres = genres.toMutableSet().toList()
        .sortedWith(GenreLabelComparator(allStationsLabel, uncategorizedLabel))
    val currentFilter = genreFilter
    // indexOf gives -1 for a filter that is no longer in the list, and coerceAtLeast turns that
    // into 0. With no filter at all, the start position is also 0.
    var selectedIndex = currentFilter?.let { allGenres.indexOf(genreLabel(it)).coerceAtLeast(0) } ?: 0
    // Shared with the list and button callbacks, which update or read it later
    val selectedGenre = Ref.ObjectRef<String?>()
    selectedGenre.element = currentFilter?.let { genreLabel(it) }

    val builder = MaterialAlertDialogBuilder(requireContext())
    builder.setTitle(getString(R.string.filter_by_genre))

    val dialogLayout = android.widget.LinearLayout(requireContext()).apply {
        orientation = android.widget.LinearLayout.VERTICAL
        // Padding and margins here are raw pixels, not dp.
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
        // The list height is 400 dp converted to pixels. For example, at density 2.0 this is 800
        // px.
        val height = (400 * resources.displayMetrics.density).toInt()
        layoutParams = android.widget.LinearLayout.LayoutParams(
            android.widget.LinearLayout.LayoutParams.MATCH_PARENT, height
        )
        clipToPadding = false
        setPadding(0, 8, 0, 0)
    }

    // This holder is replaced by the text watcher as the user types. It starts as a copy of the
    // full sorted list.
    val filteredGenres = Ref.ObjectRef<Any?>()
    filteredGenres.element = allGenres.toList()
    @Suppress("UNCHECKED_CAST")
    val adapter = ChoiceListAdapter(filteredGenres.element as List<String>, selectedIndex, DispatchFunction(3, Action(selectedGenre, 0)))
    recyclerView.adapter = adapter

    // The watcher gets the unfiltered list and the adapter, so it can rebuild the visible subset
    // from allGenres each time the text changes.
    filterInput.addTextChangedListener(FilterTextWatcher(filteredGenres, allGenres, adapter, 0))

    dialogLayout.addView(recyclerView)

    builder.setView(dialogLayout)
    // A null listener makes Cancel only close the dialog.
    builder.setNegativeButton(android.R.string.cancel, null)
    builder.setNeutralButton(getString(R.string.genre_filter_clear), ClearGenreFilterListener(this, 2))
    // OK hands the shared selection holder and the all-stations label to DialogClickHandler, which
    // acts on whatever the list last stored there.
    builder.setPositiveButton(android.R.string.ok, DialogClickHandler(this, selectedGenre, allStationsLabel, 2))
    val dialog = builder.create()
    dialog.show()
}
