package app.discovery

import android.text.Editable
import android.text.TextWatcher
import app.radio.station.TagInfo
import kotlin.jvm.internal.Ref
import u0.N_2

/**
 * Filters items on every edit. Mode 0 expects a FilterAdapter, and any other mode a
 * StationListAdapter2.
 */
class SearchTextWatcher(
    val `resultHolder`: Ref.ObjectRef<Any?>,
    val `items`: List<*>,
    val `adapter`: N_2,
    val `viewModel`: DiscoveryFragment,
    val `mode`: Int,
) : TextWatcher {
    override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
    }

    override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
    }

    override fun afterTextChanged(editable: Editable?) {
        when (`mode`) {
            0 -> {
                val `current` = editable?.toString() ?: ""
                // Empty text restores the full list. Otherwise an entry is kept when either its
                // raw name or displayNameOf(name) passes H2.k.s0 with the typed text. Every entry
                // must be a TagInfo.
                val `result` = if (`current`.length == 0) items else items.filter { entry ->
                    var `r` = (`entry` as TagInfo).name
                    var localizedName = viewModel.displayNameOf(`r`)
                    (H2.k.s0(`r`, current, true) || H2.k.s0(
                    localizedName,
                    current,
                    true))
                }
                // resultHolder is updated before the adapter, so both hold the same filtered list.
                `resultHolder`.`element` = `result`
                val filterAdapter = `adapter` as FilterAdapter
                filterAdapter.items = `result`
                filterAdapter.c()
            }
            else -> {
                val `current` = editable?.toString() ?: ""
                val `result` = if (`current`.length == 0) items else items.filter { entry ->
                    var `r` = (`entry` as TagInfo).name
                    var localizedName = viewModel.displayNameOf(`r`)
                    (H2.k.s0(`r`, current, true) || H2.k.s0(
                    localizedName,
                    current,
                    true))
                }
                `resultHolder`.`element` = `result`
                val listAdapter = `adapter` as StationListAdapter2
                listAdapter.items = `result`
                listAdapter.c()
            }
        }
    }
}
