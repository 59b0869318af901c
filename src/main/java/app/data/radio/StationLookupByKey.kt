package app.data.radio

import androidx.room.util.performSuspending
import app.radio.registry.RadioStationQuery
import com.opensource.i2pradio.data.RadioDatabase_Impl

class StationLookupByKey(
    private val repository: RadioStationRepository,
    private val key: String
) {
    suspend fun lookup(): Any? {
        val dao = repository.dao
        // The result is untyped, so callers must cast it. The two flags are the reverse of those
        // in the write helpers.
        return performSuspending(dao.database as RadioDatabase_Impl, true, false, RadioStationQuery(key, 10))
    }
}
