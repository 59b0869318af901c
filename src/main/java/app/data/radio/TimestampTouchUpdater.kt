package app.data.radio

import com.opensource.i2pradio.data.RadioDatabase_Impl

class TimestampTouchUpdater(private val repository: RadioStationRepository) {
    suspend fun touch() {
        val dao = repository.dao
        // The stamp runs 1 ms ahead of the clock, so 1000 becomes 1001.
        val timestamp = System.currentTimeMillis() + 1L
        P0.a_2.N(TimestampWriteBlock(timestamp, 2), dao.database as RadioDatabase_Impl, false, true)
    }
}
