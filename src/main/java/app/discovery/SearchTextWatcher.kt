package app.discovery

import android.text.Editable
import android.text.TextWatcher
import app.radio.station.TagInfo
import kotlin.jvm.internal.Ref
import androidx.recyclerview.widget.RecyclerView

/**
 * Filters items on every edit. Mode 0 expects a FilterAdapter, and any other mode a
 * TagListAdapter.
 */
class SearchTextWatcher(
    val `resultHolder`: Ref.ObjectRef<Any?>,
    val `items`: List<*>,
    val `adapter`: RecyclerView.Adapter<*>,
    val `fragment`: DiscoveryFragment,
    val `mode`: Int,
) : TextWatcher {
    /** The stdlib's contains, called with its receiver first. */
    private fun contains(text: String, query: String, ignoreCase: Boolean) = text.contains(query, ignoreCase)

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(editable: Editable?) {
        when (`mode`) {
            0 -> {
                val `current` = editable?.toString() ?: ""
                // Empty text restores the full list. Otherwise an entry is kept when either its
                // raw name or displayNameOf(name) contains the typed text. Every entry
                // must be a TagInfo.
                val `result` = if (`current`.length == 0) items else items.filter { entry ->
                    var `name` = (`entry` as TagInfo).name
                    var localizedName = fragment.displayNameOf(`name`)
                    (`name`.contains(current, true) || contains(
                    localizedName,
                    current,
                    true))
                }
                // resultHolder is updated before the adapter, so both hold the same filtered list.
                `resultHolder`.`element` = `result`
                val filterAdapter = `adapter` as FilterAdapter
                filterAdapter.items = `result`
                filterAdapter.notifyDataSetChanged()
            }
            else -> {
                val `current` = editable?.toString() ?: ""
                val `result` = if (`current`.length == 0) items else items.filter { entry ->
                    var `name` = (`entry` as TagInfo).name
                    var localizedName = fragment.displayNameOf(`name`)
                    (`name`.contains(current, true) || contains(
                    localizedName,
                    current,
                    true))
                }
                `resultHolder`.`element` = `result`
                val listAdapter = `adapter` as TagListAdapter
                listAdapter.items = `result`
                listAdapter.notifyDataSetChanged()
            }
        }
    }
}
