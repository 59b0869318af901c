/*
 * Lists genre names where each row shows either two action buttons wired to onGenreTap and
 * onGenreLongTap, or, in selection mode, a checkbox reflecting selectedGenres. A long press enters
 * selection mode and selects that row, and later taps go through toggleGenre. When the set
 * empties, toggleGenre calls clearSelection, which leaves selection mode. Every selection change
 * rebinds all rows and then calls onSelectionChanged.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.opensource.i2pradio.R

// Adapter for the genre list

class GenreListAdapter(
    @JvmField val onGenreTap: (String) -> Unit,
    @JvmField val onGenreLongTap: (String) -> Unit,
    @JvmField val onSelectionChanged: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Nothing here notifies the adapter when genres changes, so whoever fills it must call a
     * notify method afterwards.
     */
    val genres = ArrayList<String>()
    @JvmField
    val selectedGenres = mutableSetOf<String>()
    @JvmField
    var selectionMode = false

    override fun getItemCount() = genres.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ListItemViewHolder(
            this,
            LayoutInflater.from(parent.context).inflate(R.layout.item_genre, parent, false)
        )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as ListItemViewHolder
        // Skips binding for a position past the end of the current list instead of throwing.
        if (position >= genres.size) return
        val genre = genres[position]
        val adapter = vh.adapter

        vh.titleView.text = genre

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

        vh.itemView.setOnClickListener {
            if (adapter.selectionMode) toggleGenre(adapter, genre) else onGenreTap(genre)
        }
        // Returning true consumes the long press, so the click listener does not also fire and
        // immediately toggle the genre back off.
        vh.itemView.setOnLongClickListener {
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
        notifyDataSetChanged()
        onSelectionChanged()
    }

    companion object {
        @JvmStatic
        fun toggleGenre(adapter: GenreListAdapter, genre: String) {
            val added = adapter.selectedGenres.add(genre)
            if (!added) adapter.selectedGenres.remove(genre)
            if (adapter.selectedGenres.isEmpty()) {
                adapter.clearSelection()
            } else {
                adapter.notifyDataSetChanged()
                adapter.onSelectionChanged()
            }
        }
    }
}
