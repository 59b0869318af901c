package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.opensource.i2pradio.R

// Adapter for the genre list

class GenreListAdapter(
    private val onGenreTap: (String) -> Unit,
    private val onGenreLongTap: (String) -> Unit,
    private val onSelectionChanged: () -> Unit
) : u0.N_2() {
    val genres = ArrayList<String>()
    val selectedGenres = mutableSetOf<String>()
    var selectionMode = false

    override fun a() = genres.size

    override fun h(parent: ViewGroup): u0.o0_2 =
        GenreViewHolder(
            this,
            LayoutInflater.from(parent.context).inflate(R.layout.item_genre, parent, false)
        )

    override fun f(holder: u0.o0_2, position: Int) {
        val vh = holder as GenreViewHolder
        // Guards against a position past the list, leaving the row's previous content untouched.
        if (position >= genres.size) return
        val genre = genres[position]
        val adapter = vh.adapter

        vh.titleView.text = genre

        // In selection mode only the checkbox shows. Both action buttons are hidden until the
        // selection is cleared.
        if (adapter.selectionMode) {
            vh.checkBox.isVisible = true
            vh.checkBox.isChecked = adapter.selectedGenres.contains(genre)
            vh.primaryButton.isVisible = false
            vh.secondaryButton.isVisible = false
        } else {
            vh.checkBox.isVisible = false
            vh.primaryButton.isVisible = true
            vh.secondaryButton.isVisible = true
        }

        // Mode is read when clicked, so rows bound before selection started still toggle.
        vh.a.setOnClickListener {
            if (adapter.selectionMode) toggleGenre(adapter, genre) else onGenreTap(genre)
        }
        vh.a.setOnLongClickListener {
            // A long press enters selection mode and selects this genre at once. Returning true
            // consumes it so no click follows.
            if (!adapter.selectionMode) {
                adapter.selectionMode = true
                toggleGenre(adapter, genre)
            }
            true
        }
        vh.primaryButton.setOnClickListener { onGenreTap(genre) }
        vh.secondaryButton.setOnClickListener { onGenreLongTap(genre) }
    }

    fun clearSelection() {
        selectionMode = false
        selectedGenres.clear()
        c()
        onSelectionChanged()
    }

    companion object {
        /**
         * Genres are keyed by their text, so two rows with the same name share one selection
         * state.
         */
        fun toggleGenre(adapter: GenreListAdapter, genre: String) {
            // add returns false when the genre is already selected, which turns this into a
            // removal.
            val added = adapter.selectedGenres.add(genre)
            if (!added) adapter.selectedGenres.remove(genre)
            // Removing the last selected genre ends selection mode, so the mode never stays on
            // with an empty set.
            if (adapter.selectedGenres.isEmpty()) {
                adapter.clearSelection()
            } else {
                adapter.c()
                adapter.onSelectionChanged()
            }
        }
    }
}
