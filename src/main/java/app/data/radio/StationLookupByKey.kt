package app.data.radio

import com.opensource.i2pradio.data.RadioDatabase_Impl

class StationLookupByKey(
    private val repository: RadioStationRepository,
    private val key: String
) {
    suspend fun lookup(): Any? {
        val dao = repository.dao
        // The result is untyped, so callers must cast it. The two flags are the reverse of those
        // in the write helpers.
        return P0.a_2.N(H2.l_2(key, 10), dao.database as RadioDatabase_Impl, true, false)
    }
}
