/*
 * Shows stations as cards whose stable ids come from station.id, so rows keep their identity
 * across reorders. Binding builds the genre line with a proxy suffix, sets the favorite icon, and
 * loads the logo through a proxy-aware loader for Tor and I2P stations. Selection lives in
 * selectedIds plus selectionMode: a long press enters the mode, and later clicks or checkbox taps
 * go through toggleSelection, which rebinds one row and calls onSelectionChanged. A drag begins
 * when the handle gets ACTION_DOWN and is passed out as the row's view holder.
 */
package app.ui2

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.data.radio.ProxyType
import app.image.load
import app.image.loadWithPlaceholder
import com.google.android.material.card.MaterialCardView
import com.google.android.material.color.MaterialColors
import com.opensource.i2pradio.R
import com.opensource.i2pradio.data.RadioStation

// Adapter for the station list

class StationListAdapter(
    @JvmField val onStationPlay: (RadioStation) -> Unit,
    @JvmField val onStationDrag: (StationViewHolder) -> Unit,
    @JvmField val onStationEdit: (RadioStation) -> Unit,
    @JvmField val onStationDelete: (RadioStation) -> Unit,
    @JvmField val onSelectionChanged: () -> Unit,
    @JvmField val onStationHold: (RadioStation) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows are looked up and keyed by id, so ids are expected to be unique within this list.
     */
    var stations = emptyList<RadioStation>()
    /**
     * Holds ids rather than positions, so a selection follows its station when the list is
     * reordered.
     */
    val selectedIds = mutableSetOf<Long>()
    @JvmField
    var selectionMode = false
    @JvmField
    var dragEnabled = false

    init {
        // Runs before the adapter can have observers, because setHasStableIds rejects the change
        // once it does.
        setHasStableIds(true)
    }

    /** A drag started from a view inside a row (StationClickListener 1) drags that row. */
    fun onStationDrag(station: RadioStation, view: View) {
        // Climbs from the touched view to the row directly under the RecyclerView. If a parent in
        // the chain is not a View, it returns without dragging.
        var row: View = view
        while (row.parent !is RecyclerView) row = row.parent as? View ?: return
        (row.parent as RecyclerView).findContainingViewHolder(row)?.let { onStationDrag(it as StationViewHolder) }
    }

    fun toggleSelection(stationId: Long) {
        if (stationId in selectedIds) selectedIds.remove(stationId)
        else selectedIds.add(stationId)
        val idx = stations.indexOfFirst { it.id == stationId }
        // Rebind only the toggled row
        notifyItemRangeChanged(idx, 1, null)
        onSelectionChanged()
    }

    override fun getItemCount() = stations.size

    override fun getItemId(position: Int) = stations[position].id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_station, parent, false)
        return StationViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as StationViewHolder
        val station = stations[position]

        vh.nameView.text = station.name

        vh.frequencyView.text = buildString {
            append(station.genre)
            // Ordinal 1 appends a space and the station_suffix_i2p string, and ordinal 2 appends a
            // space and the station_suffix_tor string. Ordinals 0 and 3 add nothing.
            if (station.useProxy) append(when (station.getProxyTypeEnum().ordinal) {
                0 -> ""
                1 -> " " + vh.itemView.context.getString(R.string.station_suffix_i2p)
                2 -> " " + vh.itemView.context.getString(R.string.station_suffix_tor)
                3 -> ""
                else -> throw NoWhenBranchMatchedException()
            })
        }

        // Favorite button icon
        val favRes = if (station.isLiked) R.drawable.mdi_star_toggle else R.drawable.ic_star_outline
        vh.favoriteButton.setIconResource(favRes)
        // Liked stars get a fixed error color. Others are set explicitly to the theme's
        // colorOnSurfaceVariant, so a recycled row loses the liked tint.
        if (station.isLiked) {
            vh.favoriteButton.setIconTintResource(R.color.md3_dark_error)
        } else {
            vh.favoriteButton.iconTint = ColorStateList.valueOf(MaterialColors.getColor(vh.itemView, com.google.android.material.R.attr.colorOnSurfaceVariant))
        }

        // Logo
        vh.imageRequest?.dispose()
        // Reset to the default icon so a station without coverArtUri never keeps a previous station's
        // logo.
        vh.logoView.setImageResource(R.drawable.ic_radio)
        // The request stored below is the one disposed at the top of the next bind, so a recycled
        // holder does not later receive the previous station's image.
        station.coverArtUri?.let { url ->
            val proxyType = station.getProxyTypeEnum()
            val isTor = proxyType == ProxyType.TOR
            val isI2P = proxyType == ProxyType.I2P
            vh.imageRequest = if (isTor || isI2P) {
                // Tor and I2P logos are loaded through the proxy-aware loader
                vh.logoView.loadWithPlaceholder(url) { crossfade(true) }
            } else {
                vh.logoView.load(url) { crossfade(true) }
            }
        }

        // Selection UI
        val isSelected = station.id in selectedIds
        val selectionActive = selectionMode
        vh.selectCheckBox.apply {
            isVisible = selectionActive
            if (selectionActive) isChecked = isSelected
        }
        vh.playButton.isVisible = !selectionActive
        vh.favoriteButton.isVisible = !selectionActive

        // Highlight selected tiles
        val card = vh.itemView as MaterialCardView
        // The highlight needs both conditions, so ids left in selectedIds render plainly while
        // selection mode is off. The 2 dp stroke becomes pixels by density: e.g. 2 × 2.75 = 5.5,
        // truncated to 5.
        if (isSelected && selectionActive) {
            val selColor = MaterialColors.getColor(card, R.attr.colorPrimary)
            val selBg = MaterialColors.getColor(card, com.google.android.material.R.attr.colorSecondaryContainer)
            card.strokeWidth = (2 * card.resources.displayMetrics.density).toInt()
            card.strokeColor = selColor
            card.setCardBackgroundColor(selBg)
        } else {
            val normalBg = MaterialColors.getColor(card, com.google.android.material.R.attr.colorSurfaceContainerLow)
            // Both branches set the stroke and background, because holders are recycled and would
            // otherwise keep another row's highlight.
            card.strokeWidth = 0
            card.setCardBackgroundColor(normalBg)
        }

        // Drag handle: show only when drag enabled and not in selection mode
        val showDrag = dragEnabled && !selectionActive
        vh.menuIcon.isVisible = showDrag
        if (showDrag) {
            // The drag starts on the first touch of the handle, without waiting for a long press.
            // Returning false leaves the event to the other handlers.
            vh.menuIcon.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) onStationDrag(vh)
                false
            }
        } else {
            // Removing the listener keeps a recycled row from starting drags after dragging is
            // disabled.
            vh.menuIcon.setOnTouchListener(null)
        }

        // Press feedback
        vh.itemView.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                // Shrinks the card to 97% on press and restores it on release or cancel, over 50
                // ms each. Returning false lets click and long-click handling continue.
                MotionEvent.ACTION_DOWN -> { v.animate().scaleX(0.97f).scaleY(0.97f).setDuration(50).start(); false }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> { v.animate().scaleX(1f).scaleY(1f).setDuration(50).start(); false }
                else -> false
            }
        }

        // Click/press handlers
        vh.itemView.setOnClickListener {
            if (selectionMode) toggleSelection(station.id) else onStationPlay(station)
        }
        // A long press adds the id rather than toggling it, and rebinds every row, since all of
        // them must switch to showing checkboxes. Returning true also consumes the press while
        // already in selection mode.
        vh.itemView.setOnLongClickListener {
            if (!selectionMode) {
                selectionMode = true
                selectedIds.add(station.id)
                notifyDataSetChanged()
                onSelectionChanged()
            }
            true
        }
        vh.playButton.setOnClickListener { onStationEdit(station) }
        vh.favoriteButton.setOnClickListener { onStationHold(station) }
        vh.selectCheckBox.setOnClickListener { toggleSelection(station.id) }
    }

}
