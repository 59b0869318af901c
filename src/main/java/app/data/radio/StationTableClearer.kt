/*
 * Runs RadioDatabaseQueries(9) as a suspending Room operation on the database that the
 * repository's DAO belongs to.
 */
package app.data.radio

import androidx.room.util.performSuspending
import app.radio.db.RadioDatabaseQueries
import com.opensource.i2pradio.data.RadioDatabase_Impl

class StationTableClearer(private val repository: RadioStationRepository) {
    suspend fun clear() {
        performSuspending(repository.dao.database as RadioDatabase_Impl, false, true, RadioDatabaseQueries(9))
    }
}
