/*
 * Robolectric tests of RadioStationRepository on the real database. Stations are saved and read
 * back in every SortOrder, then liked, reordered, moved between genres and deleted. Browse history
 * is trimmed through the repository's dao, and a version-9 file laid down before first use is
 * migrated. JUnit builds a new test instance, and so a new repository, for each test, and the
 * database singleton is closed after each one.
 */
package app.data.radio

import org.robolectric.RuntimeEnvironment
import com.opensource.i2pradio.data.BrowseHistory
import com.opensource.i2pradio.data.RadioDatabase
import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RadioStationRepositoryTest {
    private val repository = RadioStationRepository(RuntimeEnvironment.getApplication())

    /**
     * Closing the shared instance after each test makes the next test's repository open the
     * database anew.
     */
    @After
    fun close() = RadioDatabase.closeInstance()

    /**
     * Stream URLs come from the name, so each test station has its own URL; stations are unliked
     * and never played unless told otherwise.
     */
    private fun station(name: String, genre: String, added: Long, liked: Boolean = false, played: Long = 0L) =
        RadioStation(name = name, streamUrl = "http://stream.test/$name", genre = genre, addedTimestamp = added, isLiked = liked, lastPlayedAt = played)

    private suspend fun names(order: SortOrder, genre: String? = null) = repository.getStations(order, genre).map { it.name }

    @Test
    fun savedStationsComeBackInEachSortOrder() = runBlocking {
        // Added times 1, 2, 3 follow the insertion order b, a, c; only a is liked; play times are
        // b 30, c 20, a 10.
        repository.insertStation(station("b", "Rock", 1, played = 30))
        repository.insertStation(station("a", "Jazz", 2, liked = true, played = 10))
        repository.insertStation(station("c", "Jazz", 3, played = 20))
        assertEquals(listOf("a", "b", "c"), names(SortOrder.DEFAULT))
        assertEquals(listOf("a", "b", "c"), names(SortOrder.NAME))
        assertEquals(listOf("a", "b", "c"), names(SortOrder.RECENT))
        assertEquals(listOf("a"), names(SortOrder.LIKED))
        // GENRE puts Jazz (a, c) before Rock (b); CUSTOM keeps the insertion order b, a, c rather
        // than the names.
        assertEquals(listOf("a", "c", "b"), names(SortOrder.GENRE))
        assertEquals(listOf("b", "a", "c"), names(SortOrder.CUSTOM))
        assertEquals(listOf("a", "c"), names(SortOrder.RECENT, "Jazz"))
        assertEquals(listOf("Jazz", "Rock"), repository.loadGenres())
    }

    @Test
    fun stationsAreLikedReorderedRenamedByGenreAndDeleted() = runBlocking {
        val ids = listOf("x", "y", "z").map { repository.insertStation(station(it, "Old", 1)) }
        repository.toggleLike(ids[1])
        assertTrue(repository.getStationById(ids[1])!!.isLiked)
        // Passing the stations in reverse sets the custom order, read back as z, y, x.
        repository.updateDisplayOrder(ids.reversed().map { repository.getStationById(it)!! })
        assertEquals(listOf("z", "y", "x"), names(SortOrder.CUSTOM))
        repository.renameGenre("Old", "New")
        assertEquals(3, repository.getStationCountByGenre("New"))
        assertEquals(0, repository.getStationCountByGenre("Old"))
        // The list mixes x's id as text with a null entry; the final check shows x gone.
        deleteStationIds(listOf(ids[0].toString(), null), repository)
        deleteStationList(repository, listOfNotNull(repository.getStationById(ids[1])))
        assertEquals(listOf("z"), repository.getAllStationsList().map { it.name })
    }

    @Test
    fun browseHistoryKeepsTheNewest75() = runBlocking {
        val dao = repository.dao
        for (visit in 1L..80L) {
            dao.insertBrowseHistory(BrowseHistory(radioBrowserUuid = "u$visit", visitedAt = visit, stationName = "s", streamUrl = "http://s.test"))
            // Trimming runs after every insert: 80 visits minus 5 trimmed leaves 75, newest first,
            // so u1 to u5 are gone and u6 stays.
            dao.deleteOldestBrowseHistory()
        }
        val history = dao.loadBrowseHistory()
        assertEquals(75, history.size)
        assertEquals(80L, history.first().visitedAt)
        assertEquals(0, dao.countHistoryByUuid("u5"))
        assertEquals(1, dao.countHistoryByUuid("u6"))
    }

    @Test
    fun anOlderDatabaseIsMigratedWithItsStations() = runBlocking {
        // The database opens on first use, so a version-9 file put in place first is migrated.
        android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("radio_database"), null).use {
            it.execSQL("CREATE TABLE radio_stations (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, streamUrl TEXT NOT NULL)")
            it.execSQL("INSERT INTO radio_stations (name, streamUrl) VALUES ('old', 'http://old.test')")
            // Setting user_version to 9 marks the file as that schema version before the
            // repository opens it.
            it.version = 9
        }
        assertEquals(listOf("old"), repository.getAllStationsList().map { it.name })
        repository.insertStation(station("new", "Jazz", 1))
        assertEquals(2, repository.getAllStationsList().size)
    }
}
