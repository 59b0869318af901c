/*
 * Fetches the tag list, or uses an empty list when the API is disabled, and keeps tags with at
 * least 10 stations. It then merges known spelling variants, keeps the most-used entry per group
 * and publishes the result sorted case-insensitively to tagOptionsData. A StationError leaves
 * tagOptionsData unchanged.
 */
package app.discovery

import app.radio.station.StationError
import app.radio.station.StationsSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun StationViewModel.groupTracksByGenre() {
    // A disabled API is treated as an empty success, so tagOptionsData is set to an empty list.
    val result = if (stationRepository.api.isDisabled()) StationsSuccess(emptyList()) else {
        withContext(Dispatchers.IO) { stationRepository.api.fetchTags() }
    }
    when (result) {
        is StationsSuccess -> {
            val filtered = result.stations.filter { it.stationCount >= 10 }
            val grouped = filtered.groupBy {
                // Merge common spelling variants of the same genre under one key
                when (val key = it.name.lowercase().trim()) {
                    in setOf("hip hop", "hip-hop", "hiphop") -> "hiphop"
                    in setOf("k-pop", "kpop") -> "kpop"
                    in setOf("lo-fi", "lofi") -> "lofi"
                    in setOf("r&b", "r and b", "rnb") -> "rnb"
                    else -> key
                }
            }
            // Counts are not summed. For example, "Hip Hop" with 500 and "hip-hop" with 40 yield
            // only the "Hip Hop" entry. The !! holds because groupBy never produces an empty
            // group.
            val normalized = grouped.map { (_, group) -> group.maxByOrNull { it.stationCount }!! }
            tagOptionsData.value = normalized.sortedBy { it.name.lowercase() }
        }
        is StationError -> {
        }
    }
}
