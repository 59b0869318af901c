/*
 * Filters a fixed list by prefix as the user types and pushes the result into a RecyclerView
 * adapter. On each text change, the query is matched case-insensitively against the start of each
 * item, or of its name for country and language entries. The result is stored in the shared ref
 * and set on the adapter, which is then told to redraw every row.
 */
package app.ui2

import android.text.Editable
import android.text.TextWatcher
import app.discovery.FilterAdapter
import app.radio.station.CountryInfo
import app.radio.station.LanguageInfo
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

/**
 * filterMode must match both the element type of items and the adapter class, or a cast throws
 * ClassCastException on the first text change. Filtering always starts from the full items list,
 * so deleting characters widens the results again.
 */
internal class FilterTextWatcher(
    private val filteredRef: Ref.ObjectRef<Any?>,
    private val items: List<*>,
    private val adapter: RecyclerView.Adapter<*>,
    private val filterMode: Int
) : TextWatcher {

    // The mode picks the item type and the adapter that receives the filtered list
    override fun afterTextChanged(s: Editable?) {
        when (this.filterMode) {
            0 -> {
                val query = s?.toString() ?: ""
                // An empty query gives back items itself; otherwise, for example, the query "ge"
                // keeps "Germany" and "german" but drops "Algeria".
                val filtered = if (query.isEmpty()) items else items.filter { (it as String).startsWith(query, true) }
                // Lets any code holding the same ref read the list that is now shown.
                filteredRef.element = filtered
                // Mode 0 is the only one that uses ChoiceListAdapter, whose items must be typed as
                // List<String>.
                val casted = adapter as ChoiceListAdapter
                @Suppress("UNCHECKED_CAST")
                casted.items = filtered as List<String>
                casted.notifyDataSetChanged()
            }
            1 -> {
                val query = s?.toString() ?: ""
                val filtered = if (query.isEmpty()) items else items.filter { (it as String).startsWith(query, true) }
                filteredRef.element = filtered
                val casted = adapter as FilterAdapter
                casted.items = filtered
                casted.notifyDataSetChanged()
            }
            2 -> {
                val query = s?.toString() ?: ""
                // Only CountryInfo.name is compared, so no other field can make an entry match.
                val filtered = if (query.isEmpty()) items else items.filter { (it as CountryInfo).name.startsWith(query, true) }
                filteredRef.element = filtered
                val casted = adapter as FilterAdapter
                casted.items = filtered
                casted.notifyDataSetChanged()
            }
            3 -> {
                val query = s?.toString() ?: ""
                // Same as the country mode, but it compares LanguageInfo.name.
                val filtered = if (query.isEmpty()) items else items.filter { (it as LanguageInfo).name.startsWith(query, true) }
                filteredRef.element = filtered
                val casted = adapter as FilterAdapter
                casted.items = filtered
                casted.notifyDataSetChanged()
            }
            else -> {
                // Any other mode value behaves exactly like mode 1, treating items as strings.
                val query = s?.toString() ?: ""
                val filtered = if (query.isEmpty()) items else items.filter { (it as String).startsWith(query, true) }
                filteredRef.element = filtered
                val casted = adapter as FilterAdapter
                casted.items = filtered
                casted.notifyDataSetChanged()
            }
        }
    }

    /**
     * Only afterTextChanged filters; these two are required by TextWatcher and do nothing.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
