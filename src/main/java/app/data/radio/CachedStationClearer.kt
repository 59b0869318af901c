/*
 * Runs, in a write transaction, the same StationQuery block with selector 2 that
 * RadioDao_Impl.deleteUnlikedCachedBefore uses, with a cutoff just past the current time.
 */
package app.data.radio

import androidx.room.util.performSuspending
import com.opensource.i2pradio.data.RadioDatabase_Impl

class CachedStationClearer(private val repository: RadioStationRepository) {
    suspend fun clear() {
        val dao = repository.dao
        // The stamp runs 1 ms ahead of the clock, so 1000 becomes 1001.
        val timestamp = System.currentTimeMillis() + 1L
        performSuspending(dao.database as RadioDatabase_Impl, false, true, StationQuery(timestamp, 2))
    }
}
