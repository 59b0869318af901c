/*
 * Runs the read block that RadioDao_Impl.getStationCountByGenre uses, RadioStationQuery with
 * selector 10, for one genre. It returns the raw result instead of an Int.
 */
package app.data.radio

import androidx.room.util.performSuspending
import app.radio.registry.RadioStationQuery
import com.opensource.i2pradio.data.RadioDatabase_Impl

class GenreStationCounter(
    private val repository: RadioStationRepository,
    private val genre: String
) {
    suspend fun count(): Any? {
        val dao = repository.dao
        // The result is untyped, so callers must cast it. The two flags are the reverse of those
        // in the write helpers.
        return performSuspending(dao.database as RadioDatabase_Impl, true, false, RadioStationQuery(genre, 10))
    }
}
