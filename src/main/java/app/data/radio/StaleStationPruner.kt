/*
 * Computes one threshold, the current time minus cutoffMillis, and runs StationQuery with it as a
 * suspending Room operation on the repository's database.
 */
package app.data.radio

import androidx.room.util.performSuspending
import com.opensource.i2pradio.data.RadioDatabase_Impl

class StaleStationPruner(
    private val repository: RadioStationRepository,
    private val cutoffMillis: Long
) {
    suspend fun prune() {
        val dao = repository.dao
        val now = System.currentTimeMillis()
        performSuspending(dao.database as RadioDatabase_Impl, false, true, StationQuery(now - cutoffMillis, 2))
    }
}
