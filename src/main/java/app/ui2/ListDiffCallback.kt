/*
 * Tells DiffUtil how to match and compare entries of two station lists, so an adapter can update
 * only the rows that changed. The type flag picks which station class both lists hold, and every
 * item is cast to that class, so an item of the other class throws ClassCastException.
 * areItemsTheSame matches rows by id, and for matched rows areContentsTheSame compares the fields
 * shown on screen.
 */
package app.ui2

import androidx.recyclerview.widget.DiffUtil
import app.radio.station.RemoteStation
import com.opensource.i2pradio.data.RadioStation

/**
 * DiffUtil callback for the station lists.
 * @param oldList items behind the currently-bound adapter list.
 * @param newList the items to show next.
 * @param type 0 compares [RadioStation] items, any other value compares [RemoteStation] items.
 */
class ListDiffCallback(
    private val oldList: List<Any>,
    private val newList: List<Any>,
    private val type: Int
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        when (type) {
            // A change only in fields not compared here does not redraw the row.
            0 -> {
                val oldStation = oldList[oldItemPosition] as RadioStation
                val newStation = newList[newItemPosition] as RadioStation
                oldStation.name == newStation.name &&
                    oldStation.streamUrl == newStation.streamUrl &&
                    oldStation.genre == newStation.genre &&
                    oldStation.isLiked == newStation.isLiked &&
                    oldStation.coverArtUri == newStation.coverArtUri &&
                    oldStation.isPreset == newStation.isPreset
            }
            else -> {
                val oldStation = oldList[oldItemPosition] as RemoteStation
                val newStation = newList[newItemPosition] as RemoteStation
                // Remote stations compare country, bitrate and favicon instead of genre, like
                // status and cover art.
                oldStation.name == newStation.name &&
                    oldStation.streamUrl == newStation.streamUrl &&
                    oldStation.country == newStation.country &&
                    oldStation.bitrate == newStation.bitrate &&
                    oldStation.favicon == newStation.favicon
            }
        }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        when (type) {
            // A matching id marks the same row even if its name or URL changed, and DiffUtil then
            // checks contents to decide whether to rebind it.
            0 -> (oldList[oldItemPosition] as RadioStation).id ==
                (newList[newItemPosition] as RadioStation).id
            else -> (oldList[oldItemPosition] as RemoteStation).id ==
                (newList[newItemPosition] as RemoteStation).id
        }
}
