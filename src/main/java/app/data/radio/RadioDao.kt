/*
 * Declares every database operation on saved stations and browse history as a suspend function.
 * RadioDao_Impl runs each one through Room's performSuspending: reads are read-only without a
 * transaction, and writes run inside one.
 */
package app.data.radio

import androidx.room.Dao
import com.opensource.i2pradio.data.BrowseHistory
import com.opensource.i2pradio.data.RadioStation

/**
 * Data access for radio_stations and browse_history. RadioDao_Impl carries the queries out.
 */
@Dao
interface RadioDao {
    // Saved stations, in the orders the library offers
    suspend fun getAllStations(): List<RadioStation>
    suspend fun getStationsDefaultOrder(): List<RadioStation>
    suspend fun getStationsByName(): List<RadioStation>
    suspend fun getStationsByRecentlyPlayed(): List<RadioStation>
    suspend fun getLikedStations(): List<RadioStation>
    suspend fun getStationsByGenreOrder(): List<RadioStation>

    // The same within one genre
    suspend fun getStationsByGenre(genre: String): List<RadioStation>
    suspend fun getStationsByGenreName(genre: String): List<RadioStation>
    suspend fun getStationsByGenreRecentlyPlayed(genre: String): List<RadioStation>
    suspend fun getLikedStationsByGenre(genre: String): List<RadioStation>

    /**
     * RadioDao_Impl runs this through StationQuery, the same block that serves toggleLike and
     * deleteUnlikedCachedBefore.
     */
    suspend fun getStationById(id: Long): RadioStation?
    suspend fun getStationByUuid(uuid: String): RadioStation?
    suspend fun getStationByUrl(streamUrl: String): RadioStation?
    suspend fun queryStations(sql: String, args: List<String>): List<RadioStation>
    suspend fun getStationCountByGenre(genre: String): Int
    suspend fun getAllGenres(): List<String?>

    /**
     * RadioDao_Impl casts the write block's result to Long, the row id.
     */
    suspend fun insertStation(station: RadioStation): Long
    suspend fun updateStation(station: RadioStation)
    suspend fun deleteStation(station: RadioStation)
    /**
     * Needs only the id, unlike deleteStation.
     */
    suspend fun deleteById(id: Long)
    suspend fun deleteAllStations()
    suspend fun toggleLike(id: Long)
    /**
     * RadioDao_Impl binds the new genre first and renames only rows whose genre equals oldGenre.
     */
    suspend fun updateGenre(oldGenre: String, newGenre: String)
    suspend fun updateDisplayOrder(id: Long, displayOrder: Int)
    suspend fun updateLastPlayed(id: Long, playedAt: Long)
    suspend fun deleteUnlikedCachedBefore(cutoff: Long)

    // Browse history
    suspend fun loadBrowseHistory(): List<BrowseHistory>
    /**
     * RadioDao_Impl reports a null count as 0.
     */
    suspend fun countHistoryByUuid(uuid: String): Int
    suspend fun insertBrowseHistory(history: BrowseHistory)
    suspend fun updateBrowseVisit(uuid: String, visitedAt: Long)
    suspend fun deleteOldestBrowseHistory()
}
