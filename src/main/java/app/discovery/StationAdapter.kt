/*
 * Binds RemoteStation items into station cards, with list diffing left to ListAdapter. Liked state
 * is kept apart from the items as a set of UUIDs. updateLikedUuids notifies only the rows whose
 * state flipped, using a "liked_status" payload. The payload overload of onBindViewHolder then
 * refreshes just the heart instead of rebinding the whole card.
 */
package app.discovery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.image.load
import app.radio.station.RemoteStation
import com.opensource.i2pradio.R

class StationAdapter(
    private val onItemClick: (RemoteStation) -> Unit,
    private val onFavoriteClick: (RemoteStation) -> Unit,
    private val showPosition: Boolean
) : ListAdapter<RemoteStation, StationCardViewHolder>(ItemDiffCallback(0)) {

    /**
     * Starts empty, so no card shows as liked until updateLikedUuids is called.
     */
    private var likedUuids = emptySet<String>()

    fun updateLikedUuids(uuids: Set<String>) {
        val oldUuids = likedUuids
        likedUuids = uuids
        
        // Only notify items whose liked state changed
        currentList.forEachIndexed { index, station ->
            val wasLiked = oldUuids.contains(station.uuid)
            val isLiked = uuids.contains(station.uuid)
            // Example: old {a} and new {b} notify the rows for a and b. Rows whose UUID is in both
            // sets or in neither are left alone. If a UUID appears on several rows, each of those
            // rows is notified.
            if (wasLiked != isLiked) {
                notifyItemChanged(index, "liked_status")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationCardViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_station_card, parent, false)
        return StationCardViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: StationCardViewHolder, position: Int) {
        val station = getItem(position)
        // Shown rank is 1-based, so position 0 displays "1".
        val itemIndex = position + 1
        
        holder.nameView.text = station.name

        val sb = StringBuilder()
        val genre = station.genreName()
        // Genre "Jazz" with country "France" gives "Jazz • France". Genre "Other" or empty is
        // dropped, leaving just the country.
        if (genre.length > 0 && genre != "Other") {
            sb.append(genre)
        }
        val country = station.country
        if (!country.isBlank()) {
            if (sb.length > 0) {
                sb.append(" • ")
            }
            sb.append(country)
        }
        var subtitle = sb.toString()
        if (subtitle.isEmpty()) {
            // This is reached only when the genre was dropped and the country is blank. An empty
            // country shows "Radio", while a whitespace-only country is shown as it stands.
            subtitle = if (country.isEmpty()) "Radio" else country
        }
        holder.subtitleView.text = subtitle

        // Image loading with Coil
        holder.imageRequest?.dispose()
        // Holders are recycled, so the previous request is disposed and the placeholder set first.
        // Otherwise an earlier station's image could finish loading and appear on this card.
        holder.iconView.setImageResource(R.drawable.ic_radio)
        
        val imageUrl = station.imageUrl
        // Without a URL the card keeps the ic_radio placeholder.
        if (imageUrl.length > 0) {
            holder.imageRequest = holder.iconView.load(imageUrl) {
                crossfade(true)
            }
        }

        // This is the adapter passed to the holder in onCreateViewHolder, i.e. this instance.
        val adapter = holder.adapter

        // Position logic
        if (adapter.showPosition) {
            holder.positionView.visibility = View.VISIBLE
            holder.positionView.text = itemIndex.toString()
        } else {
            holder.positionView.visibility = View.GONE
        }

        holder.setLiked(adapter.likedUuids.contains(station.uuid))

        // Listeners are reset on every bind so they capture the station now at this position, not
        // one from an earlier bind.
        holder.itemView.setOnClickListener {
            adapter.onItemClick.invoke(station)
        }
        holder.favoriteButton.setOnClickListener {
            adapter.onFavoriteClick.invoke(station)
        }
    }

    override fun onBindViewHolder(holder: StationCardViewHolder, position: Int, payloads: MutableList<Any>) {
        // With no payload, a full bind runs. With payloads, only "liked_status" is acted on and
        // any other payload value changes nothing.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val station = getItem(position)
            if ("liked_status" in payloads) {
                holder.setLiked(likedUuids.contains(station.uuid))
            }
        }
    }

    fun submitItems(items: List<RemoteStation>) = submitList(items)
}
