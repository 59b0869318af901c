package app.discovery

import android.view.LayoutInflater
import android.view.ViewGroup
import app.radio.station.TagInfo
import app.ui2.ActionClickListener2
import kotlin.jvm.internal.Ref
import u0.N_2
import u0.o0_2

/**
 * items starts as state.element, read once at construction. It must be a List of TagInfo.
 */
class StationListAdapter2(
    state: Ref.ObjectRef<Any?>,
    val `viewModel`: DiscoveryFragment,
    val `clickHandler`: i.f_2,
) : N_2() {
    var `items`: List<*> = state.`element` as List<*>

    override fun a(): Int = items.size

    override fun h(parent: ViewGroup): o0_2 {
        var `view` = LayoutInflater.from(parent.context).inflate(2131492934, parent, false)
        return TextOnlyHolder(`view`)
    }

    override fun f(viewHolder: o0_2, position: Int) {
        var `tag` = items[position] as TagInfo
        var localizedName = viewModel.displayNameOf(`tag`.name)
        (viewHolder as TextOnlyHolder).textView?.setText("$localizedName (${`tag`.stationCount})")
        // The click handler receives this tag with action 1.
        viewHolder.a.setOnClickListener(ActionClickListener2(clickHandler, viewModel, `tag`, 1))
    }
}
