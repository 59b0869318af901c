/*
 * Gives the repository's DAO and the station to StationDaoDispatch and runs it as a single
 * suspending Room operation on that DAO's database.
 */
package app.data.radio

import androidx.room.util.performSuspending
import com.opensource.i2pradio.data.RadioDatabase_Impl
import com.opensource.i2pradio.data.RadioStation

class StationInserter(
    private val repository: RadioStationRepository,
    private val station: RadioStation
) {
    suspend fun insert() {
        val dao = repository.dao
        performSuspending(dao.database as RadioDatabase_Impl, false, true, StationDaoDispatch(dao, station, 2))
    }
}
