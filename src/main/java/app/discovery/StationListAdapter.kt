/*
 * Binds registry stations to list rows: each row shows the station's name, a source line with a
 * colored online/offline word, an icon loaded from its URL, and like and save states looked up in
 * likedIds and savedIds by the "registry_" key. The full bind sets every view and listener. The
 * payload bind refreshes only the like or save state, so a row can change without reloading its
 * image. updateLikedIds swaps in the new set and posts a "liked_status" payload only for rows
 * whose state flipped, which drives that partial path.
 */
package app.discovery

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.ui2.ListActionClickListener
import app.ui2.PressScaleTouchListener
import radio.registry.ApiStation
import app.image.loadWithPlaceholder
import android.text.Spanned
import android.view.View
import com.opensource.i2pradio.R

/**
 * StationListAdapter — DiffUtil-based adapter for registry stations.
 * Liked and saved stations are tracked by their "registry_" key.
 */
class StationListAdapter(
    val onItemClick: StationActionHandler?,
    val onLikeClick: StationActionHandler?,
    val onOpen: StationActionHandler?,
    val onDelete: StationActionHandler?
) : ListAdapter<ApiStation, RegistryStationViewHolder>(ItemDiffCallback(2)) {

    /**
     * Both sets hold "registry_"-prefixed keys, not bare uuids, and both start empty; binding
     * reads them through holder.adapter.
     */
    var likedIds = emptySet<String>()
    var savedIds = likedIds

    override fun onBindViewHolder(holder: RegistryStationViewHolder, position: Int) {
        val item = getItem(position) as ApiStation
        holder.nameView.text = item.name
        val source = item.category()
        // An empty or "Other" category falls back to the network name, then to "Privacy Radio"; a
        // Tor station with category "Other" shows "Tor • Online".
        val prefix: String = if (source.length <= 0 || source == "Other") {
            val networkType: String? = if (item.isTor()) {
                "Tor"
            } else if (item.isI2p()) {
                "I2P"
            } else {
                null
            }
            networkType ?: "Privacy Radio"
        } else {
            source
        }
        val separator = " • "
        val sourceText = "$prefix$separator"
        val suffix = if (item.isOnline) "Online" else "Offline"
        val statusColor = if (item.isOnline) "#4CAF50" else "#F44336"
        val builder = SpannableStringBuilder(sourceText)
        // The span starts where the prefix ends: "Jazz • " has length 7, so "Online" is colored
        // from 7 to 13.
        val index = builder.length
        builder.append(suffix)
        builder.setSpan(ForegroundColorSpan(Color.parseColor(statusColor)), index, suffix.length + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        holder.statusView.setText(builder)
        holder.detailsView.setVisibility(View.GONE)
        val key = "registry_" + item.uuid
        val isSaved = holder.adapter.savedIds.contains(key)
        // The save button is shown only when at least one of onOpen or onDelete is set.
        if (holder.adapter.onOpen == null && holder.adapter.onDelete == null) {
            holder.saveButton.setVisibility(View.GONE)
        } else {
            holder.saveButton.setVisibility(View.VISIBLE)
            holder.saveButton.setIconResource(if (isSaved) R.drawable.ic_heart else R.drawable.ic_heart_outline)
            holder.saveButton.setEnabled(true)
            holder.saveButton.setAlpha(1.0f)
            holder.saveButton.setOnClickListener(ListActionClickListener(holder.adapter, key, item, 2))
        }
        // Rows are recycled, so the earlier icon request is disposed and the placeholder set
        // before any new load; otherwise a late result could land on another station's row. A null
        // or empty iconUrl keeps the placeholder.
        holder.imageRequest?.dispose()
        holder.icon.setImageResource(R.drawable.ic_radio)
        item.iconUrl?.let {
            if (it.isNotEmpty()) {
                holder.imageRequest = holder.icon.loadWithPlaceholder(it) { crossfade(true) }
            }
        }
        holder.setLiked(holder.adapter.likedIds.contains(key))
        holder.icon.setAlpha(if (item.isOnline) 1.0f else 0.5f)
        holder.itemView.setOnTouchListener(PressScaleTouchListener(2))
        holder.itemView.setOnClickListener { onItemClick?.invoke(item) }
        holder.likeButton.setOnClickListener { onLikeClick?.invoke(item) }
    }

    override fun onBindViewHolder(holder: RegistryStationViewHolder, position: Int, payloads: List<Any>) {
        // Empty payloads mean a full rebind; otherwise only the parts named by "liked_status" or
        // "saved_status" are refreshed, leaving text, icon and listeners as they are.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val item = getItem(position) as ApiStation
            val key = "registry_" + item.uuid
            if (payloads.contains("liked_status")) {
                holder.setLiked(holder.adapter.likedIds.contains(key))
            }
            if (payloads.contains("saved_status")) {
                val isSaved = holder.adapter.savedIds.contains(key)
                holder.saveButton.setIconResource(if (isSaved) R.drawable.ic_heart else R.drawable.ic_heart_outline)
                holder.saveButton.setEnabled(true)
                holder.saveButton.setAlpha(1.0f)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegistryStationViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_genre, parent, false)
        return RegistryStationViewHolder(this, view)
    }

    /**
     * Despite the parameter name, the incoming set must hold "registry_"-prefixed keys, because
     * each row's key is looked up in it. Only rows whose liked state differs between the old and
     * new set are notified, so adding one key to a set of five notifies one row.
     */
    fun updateLikedIds(uuids: Set<String>) {
        val oldLikedIds = likedIds
        likedIds = uuids
        var i = 0
        for (item in getCurrentList()) {
            val nextIndex = i + 1
            if (i < 0) throw java.lang.ArithmeticException("Index overflow")
            val key = "registry_" + (item as ApiStation).uuid
            val wasLiked = oldLikedIds.contains(key)
            val isLiked = uuids.contains(key)
            if (wasLiked != isLiked) {
                notifyItemChanged(i, "liked_status")
            }
            i = nextIndex
        }
    }
}
