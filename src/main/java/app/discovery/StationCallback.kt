/*
 * Turns callback ids into actions on the discovery fragment: playing a station, toggling a
 * favorite, syncing saved or liked marks across adapters, or updating the country and genre filter
 * chips. Ids 0 and 2 run playStation(info, fragment) in a coroutine on the fragment's
 * lifecycleScope. Ids 1 and 3 convert the ApiStation with toRemoteStation and call the fragment's
 * playStation directly. A value of the wrong type fails its cast with an exception.
 */
package app.discovery

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.radio.station.CountryInfo
import app.radio.station.RemoteStation
import app.radio.station.TagInfo
import app.radio.mapping.toRemoteStation
import radio.registry.ApiStation
import android.view.View

/**
 * Callback whose id picks the action; value is cast to the type that action expects. Every branch
 * returns Unit.
 */
internal class StationCallback(private val fragment: DiscoveryFragment, private val id: Int) : (Any?) -> Any {

    override fun invoke(value: Any?): Any {
        when (id) {
            0 -> {
                val info = value as ApiStation
                // Launched in lifecycleScope, so the coroutine is cancelled when the fragment's
                // lifecycle is destroyed.
                fragment.lifecycleScope.launch { playStation(info, fragment) }
                return Unit
            }
            1 -> {
                val station = value as ApiStation
                fragment.playStation(station.toRemoteStation())
                return Unit
            }
            2 -> {
                val info = value as ApiStation
                fragment.lifecycleScope.launch { playStation(info, fragment) }
                return Unit
            }
            3 -> {
                val station = value as ApiStation
                fragment.playStation(station.toRemoteStation())
                return Unit
            }
            4 -> { fragment.playStation(value as RemoteStation); return Unit }
            5 -> { fragment.toggleFavorite(value as RemoteStation); return Unit }
            6 -> { fragment.playStation(value as RemoteStation); return Unit }
            7 -> { fragment.toggleFavorite(value as RemoteStation); return Unit }
            8 -> { fragment.playStation(value as RemoteStation); return Unit }
            9 -> { fragment.toggleFavorite(value as RemoteStation); return Unit }
            10 -> {
                val newSavedIds = value as Set<String>
                val adapter = fragment.stationsAdapter
                // The old set is kept before the new one is stored so each row can be compared.
                // Example: old {a, b}, new {b, c} and items a, b, c, d notify rows 0 and 2 only.
                val oldSavedIds = adapter.savedIds
                adapter.savedIds = newSavedIds
                var index = 0
                for (item in adapter.items) {
                    val nextIndex = index + 1
                    // index turns negative only after wrapping past Int.MAX_VALUE, so this check
                    // guards the row position against overflow.
                    if (index < 0) {
                        throw ArithmeticException("Index overflow has happened.")
                    }
                    // Every item must be a RemoteStation, or this cast throws.
                    val uuid = (item as RemoteStation).uuid
                    val wasSaved = oldSavedIds.contains(uuid)
                    val isSaved = newSavedIds.contains(uuid)
                    if (wasSaved != isSaved) {
                        // The payload reaches the adapter's bind with payloads, so only changed
                        // rows are notified and they can update just the saved mark.
                        adapter.notifyItemChanged(index, "saved_status")
                    }
                    index = nextIndex
                }
                return Unit
            }
            11 -> { fragment.playStation(value as RemoteStation); return Unit }
            12 -> { fragment.toggleFavorite(value as RemoteStation); return Unit }
            13 -> { fragment.playStation(value as RemoteStation); return Unit }
            14 -> {
                val newLikedIds = value as Set<String>
                val adapter = fragment.stationsAdapter
                val oldLikedIds = adapter.likedIds
                adapter.likedIds = newLikedIds
                var index = 0
                for (item in adapter.items) {
                    val nextIndex = index + 1
                    if (index < 0) {
                        throw ArithmeticException("Index overflow has happened.")
                    }
                    val uuid = (item as RemoteStation).uuid
                    val wasLiked = oldLikedIds.contains(uuid)
                    val isLiked = newLikedIds.contains(uuid)
                    if (wasLiked != isLiked) {
                        adapter.notifyItemChanged(index, "liked_status")
                    }
                    index = nextIndex
                }
                // After the main list, the same liked set is passed to each of the ten preview
                // adapters through updateLikedUuids.
                fragment.usaAdapter.updateLikedUuids(newLikedIds)
                fragment.germanyAdapter.updateLikedUuids(newLikedIds)
                fragment.spanishAdapter.updateLikedUuids(newLikedIds)
                fragment.frenchAdapter.updateLikedUuids(newLikedIds)
                fragment.trendingAdapter.updateLikedUuids(newLikedIds)
                fragment.topVotedPreviewAdapter.updateLikedUuids(newLikedIds)
                fragment.popularAdapter.updateLikedUuids(newLikedIds)
                fragment.newStationsAdapter.updateLikedUuids(newLikedIds)
                fragment.torStationsAdapter.updateLikedUuids(newLikedIds)
                fragment.i2pStationsAdapter.updateLikedUuids(newLikedIds)
                return Unit
            }
            15 -> {
                // A null country means no country filter, which hides the chip rather than leaving
                // old text visible.
                val country = value as CountryInfo?
                if (country != null) {
                    fragment.countryFilterChip.setText(country.name)
                    fragment.countryFilterChip.setVisibility(View.VISIBLE)
                } else {
                    fragment.countryFilterChip.setVisibility(View.GONE)
                }
                return Unit
            }
            else -> {
                // Every id of 16 or more lands here and treats value as a nullable TagInfo.
                val genre = value as TagInfo?
                if (genre != null) {
                    // Follows the same null rule as the country chip, with the name passed through
                    // the fragment's formatGenre before it reaches the chip.
                    val formattedName = fragment.formatGenre(genre.name)
                    fragment.genreFilterChip.setText(formattedName)
                    fragment.genreFilterChip.setVisibility(View.VISIBLE)
                } else {
                    fragment.genreFilterChip.setVisibility(View.GONE)
                }
                return Unit
            }
        }
    }
}
