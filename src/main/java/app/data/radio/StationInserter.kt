package app.data.radio

import com.opensource.i2pradio.data.RadioDatabase_Impl
import com.opensource.i2pradio.data.RadioStation

class StationInserter(
    private val repository: RadioStationRepository,
    private val station: RadioStation
) {
    suspend fun insert() {
        val dao = repository.dao
        // The cast throws ClassCastException unless the DAO's database is RadioDatabase_Impl.
        P0.a_2.N(StationWriteBlock(dao, station, 1), dao.database as RadioDatabase_Impl, false, true)
    }
}
