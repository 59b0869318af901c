/*
 * A DiffUtil item callback whose integer mode chooses the station type. Identity compares ids and
 * contents compare with equals.
 */
package app.discovery

import androidx.recyclerview.widget.DiffUtil
import app.radio.station.RemoteStation
import radio.registry.ApiStation

/** Mode 0 compares discovery stations, any other mode compares registry stations. */
class ItemDiffCallback<T : Any>(private val mode: Int) : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
        return when (mode) {
            // The mode must match the item type. Mode 0 with items that are not RemoteStation, or
            // any other mode with items that are not ApiStation, throws ClassCastException.
            0 -> (oldItem as RemoteStation).id == (newItem as RemoteStation).id
            else -> (oldItem as ApiStation).id == (newItem as ApiStation).id
        }
    }

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        return when (mode) {
            0 -> (oldItem as RemoteStation) == (newItem as RemoteStation)
            else -> (oldItem as ApiStation) == (newItem as ApiStation)
        }
    }
}
