/*
 * Seven days, 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, is the age passed to the repository's
 * prune.
 */
package app.data.radio

import com.opensource.i2pradio.MainActivity

/** How long registry stations stay cached in the database before the start-up step drops them. */
const val CACHE_RETENTION_MS = 7L * 24 * 60 * 60 * 1000

/** MainActivity's data step at start and on reload: drops stale cached registry stations. */
suspend fun pruneStaleStations(activity: MainActivity, repository: RadioStationRepository) {
    repository.pruneOlderThan(CACHE_RETENTION_MS)
}
