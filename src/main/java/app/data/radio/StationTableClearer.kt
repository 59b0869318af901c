package app.data.radio

import com.opensource.i2pradio.data.RadioDatabase_Impl

class StationTableClearer(private val repository: RadioStationRepository) {
    suspend fun clear() {
        // No clock or station data is passed. The cast throws ClassCastException for any other
        // database type.
        P0.a_2.N(J2.r_2(9), repository.dao.database as RadioDatabase_Impl, false, true)
    }
}
