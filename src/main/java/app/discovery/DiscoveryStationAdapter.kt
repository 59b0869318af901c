/*
 * Binds a list of RemoteStation rows to list_item_station views, taking each row's saved and liked
 * state from the savedIds and likedIds sets by station id. A full bind fills the name, a status
 * line, a bitrate/codec line and the icon. It then rebuilds the row's click listeners as
 * FilteredClickListener objects that carry the holder's adapter, the station and a code. A bind
 * with "saved_status" or "liked_status" payloads touches only the save or like button. The lists
 * and id sets are read only at bind time, so callers change them and then notify the adapter.
 */
package app.discovery

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.image.load
import app.radio.db.RadioDatabaseQueries
import app.radio.station.RemoteStation
import app.ui2.PressScaleTouchListener

import androidx.recyclerview.widget.RecyclerView
import com.opensource.i2pradio.R

class DiscoveryStationAdapter(
    @JvmField
    val onItemClick: DiscoveryObserver,
    @JvmField
    val onLikeClick: DiscoveryObserver,
    @JvmField
    val onSaveClick: DiscoveryObserver,
    @JvmField
    val onShareClick: DiscoveryObserver
) : RecyclerView.Adapter<DiscoveryStationViewHolder>() {

    /**
     * There is no custom setter, so assigning a new list does not redraw anything until the
     * RecyclerView is notified.
     */
    var items: List<RemoteStation> = emptyList()
    @JvmField
    var savedIds: Set<String> = emptySet()
    /**
     * Starts as the same empty set. A later assignment to savedIds does not change likedIds.
     */
    var likedIds: Set<String> = savedIds

    init {
        // Called in init because RecyclerView refuses this change once the adapter has observers;
        // with stable ids, getItemId must give each station the same id across binds.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Derived from the station id string, so equal id strings always give equal item ids.
     */
    override fun getItemId(position: Int): Long {
        // The Int hash is widened to Long with its sign kept; for example, the id "a" hashes to 97
        // and gives 97L.
        return items[position].id.hashCode().toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscoveryStationViewHolder {
        // Passing parent with attachToRoot false lets the layout's params be built for the
        // RecyclerView, which does the attaching itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_station, parent, false)
        return DiscoveryStationViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: DiscoveryStationViewHolder, position: Int) {
        val vh = holder as DiscoveryStationViewHolder
        val station = items[position]
        val isSaved = savedIds.contains(station.id)
        val isLiked = likedIds.contains(station.id)

        vh.nameView.text = station.name

        val onlineNetworks = listOf("TOR", "I2P")
        // The comparison is on the uppercased name, so "tor", "Tor" and "TOR" all count.
        val netUpper = station.network.uppercase()
        // Only these two networks get the colored Online/Offline status; every other network shows
        // genre and location instead.
        val isOnlineNet = onlineNetworks.contains(netUpper)

        val genre = station.genreName()
        // Empty or "Other" genres are left out. For example, "Jazz" gives the prefix "Jazz • ".
        val genrePrefix = if (genre.isNotEmpty() && genre != "Other") "$genre • " else ""

        if (isOnlineNet) {
            // Genre prefix followed by the colored connection status
            val isOnline = station.isOnline
            val statusMsg = if (isOnline) "Online" else "Offline"
            val statusColor = if (isOnline) Color.parseColor("#4CAF50") else Color.parseColor("#F44336")

            val spannable = SpannableStringBuilder(genrePrefix)
            // The span covers only the status word. With the prefix "Jazz • " (7 chars), "Online"
            // spans 7 to 13.
            val start = spannable.length
            spannable.append(statusMsg)
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the status word
            // from taking its color.
            spannable.setSpan(
                ForegroundColorSpan(statusColor),
                start,
                statusMsg.length + start,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            vh.statusView.text = spannable
        } else {
            // Genre • location
            val statusMsg = mutableListOf<String>()
            if (genre.isNotEmpty() && genre != "Other") {
                statusMsg.add(genre)
            }

            val country = station.location
            if (country.isNotEmpty()) {
                statusMsg.add(country)
            }

            // When both genre and location are missing, this sets empty text.
            vh.statusView.text = statusMsg.joinToString(" • ")
        }

        // Bitrate • Codec
        val detailMsg = mutableListOf<String>()
        // A bitrate of zero or below is omitted. For example, 128 and "mp3" give "128kbps • MP3".
        if (station.bitrate > 0) {
            detailMsg.add("${station.bitrate}kbps")
        }
        if (station.codec.isNotEmpty()) {
            detailMsg.add(station.codec.uppercase())
        }

        // An empty list joins to an empty string, which is what the next check tests.
        val detailText = detailMsg.joinToString(" • ")
        if (detailText.isNotEmpty()) {
            vh.detailsView.text = detailText
            vh.detailsView.visibility = View.VISIBLE
        } else {
            // The row is hidden entirely when neither bitrate nor codec is known.
            vh.detailsView.visibility = View.GONE
        }

        // The earlier request is cancelled first so that a recycled holder's old load cannot
        // overwrite this station's icon or placeholder.
        vh.imageRequest?.dispose()
        // The placeholder is set first and stays when the station has no image url.
        vh.icon.setImageResource(R.drawable.ic_tor)
        if (station.imageUrl.isNotEmpty()) {
            // The returned Disposable is kept on the holder so that the next bind of this holder
            // can cancel it.
            vh.imageRequest = vh.icon.load(station.imageUrl) { RadioDatabaseQueries(26)(this) }
        }

        val saveIcon = if (isSaved) R.drawable.ic_add_3 else R.drawable.ic_add_2
        vh.saveButton.setIconResource(saveIcon)
        // Restored on every bind, so a recycled row never keeps an earlier enabled or alpha state.
        vh.saveButton.isEnabled = true
        vh.saveButton.alpha = 1.0f

        vh.setLiked(isLiked)

        val adapter = vh.adapter
        // Listeners are rebuilt on every bind so that they refer to this position's station, not
        // the one the recycled view showed before.
        vh.likeButton.setOnClickListener(FilteredClickListener(adapter, station, 0))
        vh.itemView.setOnTouchListener(PressScaleTouchListener(1))
        // The code argument tells the listeners apart: 0 for the like button, 1 for the whole row
        // and 2 for the save button.
        vh.itemView.setOnClickListener(FilteredClickListener(adapter, station, 1))
        vh.saveButton.setOnClickListener(FilteredClickListener(adapter, station, 2))
    }

    override fun onBindViewHolder(holder: DiscoveryStationViewHolder, position: Int, payloads: MutableList<Any>) {
        val vh = holder as DiscoveryStationViewHolder
        // Empty payloads require a full bind. Otherwise only the named buttons are refreshed, and
        // the text and image are left alone.
        if (payloads.isEmpty()) {
            onBindViewHolder(vh, position)
        } else {
            val station = items[position]

            // Each payload key is checked on its own, so a list holding both keys refreshes both
            // buttons, and a non-empty list with neither key changes nothing.
            if (payloads.contains("saved_status")) {
                val isSaved = savedIds.contains(station.id)
                val saveIcon = if (isSaved) R.drawable.ic_add_3 else R.drawable.ic_add_2
                vh.saveButton.setIconResource(saveIcon)
                // Enabled and alpha are reset here too, matching the full bind.
                vh.saveButton.isEnabled = true
                vh.saveButton.alpha = 1.0f
            }

            if (payloads.contains("liked_status")) {
                val isLiked = likedIds.contains(station.id)
                vh.setLiked(isLiked)
            }
        }
    }
}
