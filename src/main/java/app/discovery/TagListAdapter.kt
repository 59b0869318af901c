/*
 * Lists tags inside a dialog. Each row shows the tag's display name, as given by the fragment, and
 * its station count. A tap on a row passes the tag, the dialog and the fragment to a
 * ListActionClickListener.
 */
package app.discovery

import android.view.LayoutInflater
import android.view.ViewGroup
import app.radio.station.TagInfo
import app.ui2.ListActionClickListener
import kotlin.jvm.internal.Ref
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

/**
 * items starts as state.element, read once at construction. It must be a List of TagInfo.
 */
class TagListAdapter(
    state: Ref.ObjectRef<Any?>,
    val `fragment`: DiscoveryFragment,
    val `dialog`: AlertDialog,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only the list present in state.element at construction is shown, and later assignments to
     * state.element are not seen. A non-list element throws ClassCastException here.
     */
    var `items`: List<*> = state.`element` as List<*>

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var `view` = LayoutInflater.from(parent.context).inflate(2131492934, parent, false)
        return TextOnlyHolder(`view`)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // A list element that is not a TagInfo throws ClassCastException at bind time, not at
        // construction.
        var `tag` = items[position] as TagInfo
        // A tag with 42 stations shows as its display name followed by " (42)".
        var localizedName = fragment.displayNameOf(`tag`.name)
        (viewHolder as TextOnlyHolder).textView?.setText("$localizedName (${`tag`.stationCount})")
        // The click handler receives this tag with action 1.
        viewHolder.itemView.setOnClickListener(ListActionClickListener(dialog, fragment, `tag`, 1))
    }
}
