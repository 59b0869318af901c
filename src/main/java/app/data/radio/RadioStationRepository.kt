/*
 * Offers reads and writes of saved stations as suspend functions, and each one moves its DAO call
 * onto Dispatchers.IO. The DAO is taken once, at construction, from RadioDatabase.getDatabase()
 * and cast to RadioDao_Impl. Pruning, saving, clearing and genre counting go to helper classes
 * that receive this repository and reach the database through its dao.
 */
package app.data.radio

import android.content.Context
import app.radio.db.RadioDatabaseQueries
import com.opensource.i2pradio.data.RadioDatabase
import com.opensource.i2pradio.data.RadioDatabase_Impl
import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Repository for all radio station data access.
 */
class RadioStationRepository(context: Context) {
    /**
     * The cast throws ClassCastException if getRadioDao() returns any other type. The helper
     * classes read the database property of this dao.
     */
    val dao = RadioDatabase.getDatabase(context).getRadioDao() as RadioDao_Impl

    init {
        (dao.database as RadioDatabase_Impl).invalidationTracker.createLiveData(arrayOf("radio_stations"), false, RadioDatabaseQueries(16))
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // DATABASE LIFECYCLE
    // ═══════════════════════════════════════════════════════════════════════════

    suspend fun pruneOlderThan(cutoffMillis: Long) = withContext(Dispatchers.IO) {
        // cutoffMillis is an age, not a timestamp. StaleStationPruner subtracts it from the
        // current time, so 86400000 at time T gives the threshold T - 86400000.
        StaleStationPruner(this@RadioStationRepository, cutoffMillis).prune()
    }
    // ═══════════════════════════════════════════════════════════════════════════
    // STATION QUERIES
    // ═══════════════════════════════════════════════════════════════════════════

    /** Renames a genre: every station of oldGenre moves to newGenre. */
    suspend fun renameGenre(oldGenre: String, newGenre: String) {
        withContext(Dispatchers.IO) {
            dao.updateGenre(oldGenre, newGenre)
        }
    }

    suspend fun deleteById(id: Long) {
        withContext(Dispatchers.IO) {
            dao.deleteById(id)
        }
    }

    suspend fun getStationById(id: Long): RadioStation? = withContext(Dispatchers.IO) { dao.getStationById(id) }

    suspend fun getAllStationsList(): List<RadioStation> = withContext(Dispatchers.IO) { dao.getAllStations() }

    /** Saved stations in the given order, only those of genre when it is set. */
    suspend fun getStations(sortOrder: SortOrder, genre: String?): List<RadioStation> = withContext(Dispatchers.IO) {
        // Each when is an expression with no else branch, so a new SortOrder value must be handled
        // in both branches before this compiles.
        if (genre == null) {
            when (sortOrder) {
                SortOrder.DEFAULT -> dao.getStationsDefaultOrder()
                SortOrder.NAME -> dao.getStationsByName()
                SortOrder.RECENT -> dao.getStationsByRecentlyPlayed()
                SortOrder.LIKED -> dao.getLikedStations()
                SortOrder.GENRE -> dao.getStationsByGenreOrder()
                SortOrder.CUSTOM -> dao.getAllStations()
            }
        } else {
            when (sortOrder) {
                SortOrder.DEFAULT -> dao.getStationsByGenre(genre)
                // With a genre set, NAME and GENRE both use the same per-genre query.
                SortOrder.NAME, SortOrder.GENRE -> dao.getStationsByGenreName(genre)
                SortOrder.RECENT -> dao.getStationsByGenreRecentlyPlayed(genre)
                SortOrder.LIKED -> dao.getLikedStationsByGenre(genre)
                // CUSTOM loads every station and filters it in memory with exact, case-sensitive
                // equality. For example, genre "Jazz" keeps no station stored as "jazz".
                SortOrder.CUSTOM -> dao.getAllStations().filter { it.genre == genre }
            }
        }
    }

    /**
     * A null result from count() becomes 0.
     */
    suspend fun getStationCountByGenre(genre: String): Int = GenreStationCounter(this, genre).count() as Int? ?: 0

    /**
     * Null genres are dropped, so the list holds only genres that are set.
     */
    suspend fun loadGenres(): List<String> = withContext(Dispatchers.IO) { dao.getAllGenres().filterNotNull() }

    /** Stores a new station, or replaces the one with the same id; returns its id. */
    suspend fun insertStation(station: RadioStation): Long = withContext(Dispatchers.IO) { dao.insertStation(station) }

    /**
     * Unlike insertStation, this returns no id, and the write goes through StationInserter.
     */
    suspend fun saveStation(station: RadioStation) = withContext(Dispatchers.IO) { StationInserter(this@RadioStationRepository, station).insert() }

    suspend fun toggleLike(id: Long) = withContext(Dispatchers.IO) { dao.toggleLike(id) }

    /** Puts the stations in the given order for the custom sort order. */
    suspend fun updateDisplayOrder(stations: List<RadioStation>) = withContext(Dispatchers.IO) {
        // Each station's position in the list becomes its displayOrder, so [B, A, C] gives B=0,
        // A=1, C=2. There is one DAO call per station, and only each station's id is read.
        stations.forEachIndexed { index, station -> dao.updateDisplayOrder(station.id, index) }
    }

    /**
     * The timestamp, in epoch milliseconds, is taken inside the IO block when it runs.
     */
    suspend fun updateLastPlayed(id: Long) = withContext(Dispatchers.IO) { dao.updateLastPlayed(id, System.currentTimeMillis()) }

    suspend fun deleteAllStations() = withContext(Dispatchers.IO) { StationTableClearer(this@RadioStationRepository).clear() }
}
