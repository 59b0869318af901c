/*
 * Drives a single-choice radio list for a discovery filter, where row 0 is an "all" entry and rows
 * 1 to n show the items. The type value picks both the holder class and how an item is cast and
 * labelled: 0 and 3 show plain strings, 1 shows countries, 2 shows languages, and any other value
 * shows tags. The selection is kept as an index into the list given at construction. The items
 * list can therefore be swapped, for example for a filtered list, while the same entry stays
 * checked. Each click updates that index, reports the choice through onSelect and redraws every
 * row.
 */
package app.discovery

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.radio.station.CountryInfo
import app.radio.station.LanguageInfo
import app.radio.station.TagInfo
import com.opensource.i2pradio.R

// The callers use the adapter without a type argument, so T stands for any item.
private typealias T = Any?

class FilterAdapter(
    private val owner: DiscoveryFragment,
    var items: List<T>,
    selectedPosition: Int?,
    val onSelect: (T?) -> Unit,
    private val type: Int,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // A value of -1 means the "all" row is selected. Any other value is an index into
    // originalItems, not into the current items.
    var selectedIndex = selectedPosition ?: -1
    // This holds the list passed in at construction, so reassigning items later does not change
    // it. For example, with originals [a, b, c] and b selected, the index is 1. If items becomes
    // [c, b], b is drawn at position 2 and is still checked because originalItems.indexOf(b) is 1.
    private val originalItems = items

    // The extra row is the "all" entry at position 0.
    override fun getItemCount(): Int = items.size + 1

    // Needed for the casts of concrete items to T that are passed to onSelect.
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The item class each branch casts to must match what items holds for that type; otherwise
        // binding throws ClassCastException.
        when (type) {
            0 -> {
                holder as TextChoiceHolder
                if (position < itemCount) {
                    val (text, radio) = holder.text to holder.radio
                    // The "all" row stores -1 and reports null to onSelect.
                    if (position == 0) {
                        text?.text = owner.getString(R.string.all)
                        radio?.isChecked = selectedIndex == -1
                        holder.itemView.setOnClickListener {
                            selectedIndex = -1
                            onSelect(null)
                            // Redrawing every row is what unchecks the previously selected radio.
                            notifyDataSetChanged()
                        }
                    } else {
                        // The item index is offset by one because row 0 is the "all" entry.
                        val value = items[position - 1] as String
                        text?.text = value
                        // indexOf returns the first equal element, so two equal strings share one
                        // index and both show as checked.
                        val originalIndex = originalItems.indexOf(value)
                        radio?.isChecked = selectedIndex == originalIndex
                        holder.itemView.setOnClickListener {
                            selectedIndex = originalIndex
                            onSelect(value as T)
                            notifyDataSetChanged()
                        }
                    }
                }
            }
            // Country rows show the name and station count; for example, name "France" with count
            // 120 reads "France (120)".
            1 -> {
                holder as CountryChoiceHolder
                if (position < itemCount) {
                    val (text, radio) = holder.text to holder.radio
                    if (position == 0) {
                        text?.text = owner.getString(R.string.all_countries)
                        radio?.isChecked = selectedIndex == -1
                        holder.itemView.setOnClickListener {
                            selectedIndex = -1
                            onSelect(null)
                            notifyDataSetChanged()
                        }
                    } else {
                        val countryInfo = items[position - 1] as CountryInfo
                        text?.text = "${countryInfo.name} (${countryInfo.stationCount})"
                        val originalIndex = originalItems.indexOf(countryInfo)
                        radio?.isChecked = selectedIndex == originalIndex
                        holder.itemView.setOnClickListener {
                            selectedIndex = originalIndex
                            onSelect(countryInfo as T)
                            notifyDataSetChanged()
                        }
                    }
                }
            }
            // Language rows follow the same name-and-count pattern as countries.
            2 -> {
                holder as LanguageChoiceHolder
                if (position < itemCount) {
                    val (text, radio) = holder.text to holder.radio
                    if (position == 0) {
                        text?.text = owner.getString(R.string.all_languages)
                        radio?.isChecked = selectedIndex == -1
                        holder.itemView.setOnClickListener { selectedIndex = -1
                            onSelect(null)
                            notifyDataSetChanged() }
                    } else {
                        val languageInfo = items[position - 1] as LanguageInfo
                        text?.text = "${languageInfo.name} (${languageInfo.stationCount})"
                        val originalIndex = originalItems.indexOf(languageInfo)
                        radio?.isChecked = selectedIndex == originalIndex
                        holder.itemView.setOnClickListener {
                            selectedIndex = originalIndex
                            onSelect(languageInfo as T)
                            notifyDataSetChanged()
                        }
                    }
                }
            }
            // Genre rows bind the same way as type 0 but use GenreChoiceHolder.
            3 -> {
                holder as GenreChoiceHolder
                if (position < itemCount) {
                    val (text, radio) = holder.text to holder.radio
                    if (position == 0) {
                        text?.text = owner.getString(R.string.all)
                        radio?.isChecked = selectedIndex == -1
                        holder.itemView.setOnClickListener {
                            selectedIndex = -1
                            onSelect(null)
                            notifyDataSetChanged()
                        }
                    } else {
                        val value = items[position - 1] as String
                        text?.text = value
                        val originalIndex = originalItems.indexOf(value)
                        radio?.isChecked = selectedIndex == originalIndex
                        holder.itemView.setOnClickListener {
                            selectedIndex = originalIndex
                            onSelect(value as T)
                            notifyDataSetChanged()
                        }
                    }
                }
            }
            else -> {
                // Tag rows pass the name through owner.formatTagName before appending the station
                // count.
                holder as TagChoiceHolder
                if (position < itemCount) {
                    val (text, radio) = holder.text to holder.radio
                    if (position == 0) {
                        text?.text = owner.getString(R.string.all)
                        radio?.isChecked = selectedIndex == -1
                        holder.itemView.setOnClickListener {
                            selectedIndex = -1
                            onSelect(null)
                            notifyDataSetChanged()
                        }
                    } else {
                        val tagInfo = items[position - 1] as TagInfo
                        val display = owner.formatTagName(tagInfo.name)
                        text?.text = "$display (${tagInfo.stationCount})"
                        val originalIndex = originalItems.indexOf(tagInfo)
                        radio?.isChecked = selectedIndex == originalIndex
                        holder.itemView.setOnClickListener {
                            selectedIndex = originalIndex
                            onSelect(tagInfo as T)
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    // Every row inflates the same radio_select layout, and viewType is ignored; only the holder
    // class changes with type.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.radio_select, parent, false)
        return when (type) {
            0 -> TextChoiceHolder(view)
            1 -> CountryChoiceHolder(view)
            2 -> LanguageChoiceHolder(view)
            3 -> GenreChoiceHolder(view)
            else -> TagChoiceHolder(view)
        }
    }

    // Call this after changing items or selectedIndex from outside, so the rows and radios match.
    fun refresh() = notifyDataSetChanged()
}
