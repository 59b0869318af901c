package app.data.radio

import android.content.Context
import com.opensource.i2pradio.data.RadioDatabase
import com.opensource.i2pradio.data.RadioDatabase_Impl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Repository for all radio station data access.
 */
class RadioStationRepository(context: Context) {
    val dao: RadioDao = RadioDatabase.getDatabase(context).getBrowseDao()

    /**
     * Runs once per repository instance, so creating several repositories repeats this
     * registration on radio_stations.
     */
    init {
        (dao.database as RadioDatabase_Impl).d().b(arrayOf("radio_stations"), J2.r_2(16))
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // DATABASE LIFECYCLE
    // ═══════════════════════════════════════════════════════════════════════════

    suspend fun pruneOlderThan(cutoffMillis: Long) = withContext(Dispatchers.IO) {
        // Runs on Dispatchers.IO, so callers may await it from the main thread.
        StaleStationPruner(this@RadioStationRepository, cutoffMillis).prune()
    }
    // ═══════════════════════════════════════════════════════════════════════════
    // STATION QUERIES
    // ═══════════════════════════════════════════════════════════════════════════

    suspend fun updateStation(name: String, streamUrl: String) {
        // Blocking DAO writes stay off the caller's thread.
        withContext(Dispatchers.IO) {
            dao.updateStation(name, streamUrl)
        }
    }

    suspend fun deleteById(id: Long) {
        withContext(Dispatchers.IO) {
            dao.deleteById(id)
        }
    }

}
