/*
 * Implements RadioDao by running small connection blocks through Room's performSuspending. read
 * passes read-only with no transaction and casts the result; write opens a transaction. Most
 * queries live in shared block classes chosen by an integer selector, so one class serves several
 * methods and the selector alone decides which statement runs. bindStation fills the 32 station
 * parameters for both the insert and the update, and stationFromRow reads rows back by column name
 * for raw queries.
 */
package app.data.radio

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.radio.db.RadioDatabaseQueries
import app.radio.registry.RadioStationQuery
import com.opensource.i2pradio.data.BrowseHistory
import com.opensource.i2pradio.data.RadioStation

/**
 * RadioDao carried out on the database's connections. The queries are the hand-kept blocks
 * (RadioDatabaseQueries, RadioStationQuery, StationQuery, the update blocks, StationDaoDispatch);
 * each is run through Room's performSuspending.
 */
@Suppress("UNCHECKED_CAST")
class RadioDao_Impl(val database: RoomDatabase) : RadioDao {

    /** Insert, or replace a row with the same id (an edited station keeps its id). */
    @JvmField
    val insertAdapter = object : EntityInsertAdapter<RadioStation>() {
        // nullif(?, 0) turns id 0 into NULL, so SQLite assigns a fresh row id. A new station with
        // id 0 is added, while id 42 replaces row 42. The column list must keep bindStation's
        // order, parameters 1 to 32.
        override fun createQuery() = "INSERT OR REPLACE INTO `radio_stations` (`id`,`name`,`streamUrl`,`proxyHost`,`proxyPort`,`useProxy`,`proxyType`,`genre`,`coverArtUri`,`isPreset`,`addedTimestamp`,`isLiked`,`lastPlayedAt`,`displayOrder`,`source`,`radioBrowserUuid`,`lastVerified`,`cachedAt`,`bitrate`,`codec`,`hlsHint`,`codecHint`,`country`,`countryCode`,`homepage`,`customProxyProtocol`,`proxyUsername`,`proxyPassword`,`proxyAuthType`,`proxyDnsResolution`,`proxyConnectionTimeout`,`proxyBypassLocalAddresses`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        override fun bind(statement: SQLiteStatement, entity: RadioStation) = bindStation(statement, entity)
    }

    @JvmField
    val updateAdapter = object : EntityDeleteOrUpdateAdapter<RadioStation>() {
        // The SET list uses the same 32 parameters as the insert, so bindStation serves both;
        // parameter 33, the WHERE id, is bound separately.
        override fun createQuery() = "UPDATE OR ABORT `radio_stations` SET `id` = ?,`name` = ?,`streamUrl` = ?,`proxyHost` = ?,`proxyPort` = ?,`useProxy` = ?,`proxyType` = ?,`genre` = ?,`coverArtUri` = ?,`isPreset` = ?,`addedTimestamp` = ?,`isLiked` = ?,`lastPlayedAt` = ?,`displayOrder` = ?,`source` = ?,`radioBrowserUuid` = ?,`lastVerified` = ?,`cachedAt` = ?,`bitrate` = ?,`codec` = ?,`hlsHint` = ?,`codecHint` = ?,`country` = ?,`countryCode` = ?,`homepage` = ?,`customProxyProtocol` = ?,`proxyUsername` = ?,`proxyPassword` = ?,`proxyAuthType` = ?,`proxyDnsResolution` = ?,`proxyConnectionTimeout` = ?,`proxyBypassLocalAddresses` = ? WHERE `id` = ?"
        override fun bind(statement: SQLiteStatement, entity: RadioStation) {
            bindStation(statement, entity)
            // 33 follows bindStation's last index, so moving or adding a column shifts this
            // number.
            statement.bindLong(33, entity.id)
        }
    }

    @JvmField
    val deleteAdapter = object : EntityDeleteOrUpdateAdapter<RadioStation>() {
        override fun createQuery() = "DELETE FROM `radio_stations` WHERE `id` = ?"
        // Only the id matters; the other fields of the passed station are ignored.
        override fun bind(statement: SQLiteStatement, entity: RadioStation) = statement.bindLong(1, entity.id)
    }

    val insertHistoryAdapter = object : EntityInsertAdapter<BrowseHistory>() {
        // OR ABORT makes a constraint conflict fail the insert rather than replace a row, unlike
        // the station adapter.
        override fun createQuery() = "INSERT OR ABORT INTO `browse_history` (`id`,`radioBrowserUuid`,`visitedAt`,`stationName`,`streamUrl`,`coverArtUri`,`country`,`genre`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"
        override fun bind(statement: SQLiteStatement, entity: BrowseHistory) {
            // An id of 0 becomes NULL through nullif, so the row gets a new id.
            statement.bindLong(1, entity.id)
            statement.bindText(2, entity.radioBrowserUuid)
            statement.bindLong(3, entity.visitedAt)
            statement.bindText(4, entity.stationName)
            statement.bindText(5, entity.streamUrl)
            // coverArtUri is bound as NULL when absent; the other text fields are bound as given.
            entity.coverArtUri?.let { statement.bindText(6, it) } ?: statement.bindNull(6)
            statement.bindText(7, entity.country)
            statement.bindText(8, entity.genre)
        }
    }

    /**
     * Parameter indexes are 1-based and fixed to the column lists above. Booleans become 1 or 0,
     * and coverArtUri and radioBrowserUuid bind NULL when absent. A new column must be added here,
     * to both query strings, to stationFromRow and to the update's WHERE index.
     */
    private fun bindStation(s: SQLiteStatement, e: RadioStation) {
        s.bindLong(1, e.id); s.bindText(2, e.name); s.bindText(3, e.streamUrl); s.bindText(4, e.proxyHost)
        s.bindLong(5, e.proxyPort.toLong()); s.bindLong(6, if (e.useProxy) 1 else 0); s.bindText(7, e.proxyType)
        s.bindText(8, e.genre); e.coverArtUri?.let { s.bindText(9, it) } ?: s.bindNull(9)
        s.bindLong(10, if (e.isPreset) 1 else 0); s.bindLong(11, e.addedTimestamp); s.bindLong(12, if (e.isLiked) 1 else 0)
        s.bindLong(13, e.lastPlayedAt); s.bindLong(14, e.displayOrder.toLong()); s.bindText(15, e.source)
        e.radioBrowserUuid?.let { s.bindText(16, it) } ?: s.bindNull(16)
        s.bindLong(17, e.lastVerified); s.bindLong(18, e.cachedAt); s.bindLong(19, e.bitrate.toLong()); s.bindText(20, e.codec)
        s.bindLong(21, if (e.hlsHint) 1 else 0); s.bindText(22, e.codecHint); s.bindText(23, e.country)
        s.bindText(24, e.countryCode); s.bindText(25, e.homepage); s.bindText(26, e.customProxyProtocol)
        s.bindText(27, e.proxyUsername); s.bindText(28, e.proxyPassword); s.bindText(29, e.proxyAuthType)
        s.bindLong(30, if (e.proxyDnsResolution) 1 else 0); s.bindLong(31, e.proxyConnectionTimeout.toLong())
        s.bindLong(32, if (e.proxyBypassLocalAddresses) 1 else 0)
    }

    /**
     * The cast to R is unchecked, so a block returning another type fails only where the caller
     * uses the result.
     */
    private suspend fun <R> read(block: (SQLiteConnection) -> Any?): R = performSuspending(database, true, false, block) as R

    /**
     * Returns the block's raw result; insertStation casts it to Long.
     */
    private suspend fun write(block: (SQLiteConnection) -> Any?): Any? = performSuspending(database, false, true, block)

    /**
     * The integer picks the statement inside RadioDatabaseQueries. Selectors belong to each block
     * class, so 7 here is not the 7 of RadioStationQuery below.
     */
    override suspend fun getAllStations(): List<RadioStation> = read(RadioDatabaseQueries(7))
    override suspend fun getStationsDefaultOrder(): List<RadioStation> = read(RadioDatabaseQueries(17))
    override suspend fun getStationsByName(): List<RadioStation> = read(RadioDatabaseQueries(3))
    override suspend fun getStationsByRecentlyPlayed(): List<RadioStation> = read(RadioDatabaseQueries(2))
    override suspend fun getLikedStations(): List<RadioStation> = read(RadioDatabaseQueries(4))
    override suspend fun getStationsByGenreOrder(): List<RadioStation> = read(RadioDatabaseQueries(5))

    override suspend fun getStationsByGenre(genre: String): List<RadioStation> = read(RadioStationQuery(genre, 7))
    override suspend fun getStationsByGenreName(genre: String): List<RadioStation> = read(RadioStationQuery(genre, 8))
    override suspend fun getStationsByGenreRecentlyPlayed(genre: String): List<RadioStation> = read(RadioStationQuery(genre, 1))
    override suspend fun getLikedStationsByGenre(genre: String): List<RadioStation> = read(RadioStationQuery(genre, 4))

    /**
     * StationQuery serves both reads and writes: selector 0 runs here through read, and 1 and 2
     * run below through write. Pairing a selector with the other wrapper changes its transaction
     * mode.
     */
    override suspend fun getStationById(id: Long): RadioStation? = read(StationQuery(id, 0))
    override suspend fun getStationByUuid(uuid: String): RadioStation? = read(RadioStationQuery(uuid, 2))
    override suspend fun getStationByUrl(streamUrl: String): RadioStation? = read(RadioStationQuery(streamUrl, 3))
    override suspend fun getStationCountByGenre(genre: String): Int = read(RadioStationQuery(genre, 10))
    override suspend fun getAllGenres(): List<String?> = read(RadioDatabaseQueries(14))

    /**
     * sql is run as given. args bind as text, in order, to parameters 1, 2 and so on, and use
     * closes the statement.
     */
    override suspend fun queryStations(sql: String, args: List<String>): List<RadioStation> = read { connection ->
        connection.prepare(sql).use { statement ->
            args.forEachIndexed { index, arg -> statement.bindText(index + 1, arg) }
            val stations = ArrayList<RadioStation>()
            // Each row is mapped by column name, so the query must select every station column or
            // getColumnIndexOrThrow throws.
            while (statement.step()) stations.add(stationFromRow(statement))
            stations
        }
    }

    /**
     * StationDaoDispatch gets this DAO so it can use the adapters above. Selector 2 serves
     * insertStation, 1 updateStation and 0 deleteStation.
     */
    override suspend fun insertStation(station: RadioStation): Long = write(StationDaoDispatch(this, station, 2)) as Long
    override suspend fun updateStation(station: RadioStation) { write(StationDaoDispatch(this, station, 1)) }
    override suspend fun deleteStation(station: RadioStation) { write(StationDaoDispatch(this, station, 0)) }
    override suspend fun deleteAllStations() { write(RadioDatabaseQueries(9)) }
    override suspend fun toggleLike(id: Long) { write(StationQuery(id, 1)) }
    override suspend fun deleteUnlikedCachedBefore(cutoff: Long) { write(StationQuery(cutoff, 2)) }
    /**
     * Both update blocks take the new value first and the id second.
     */
    override suspend fun updateDisplayOrder(id: Long, displayOrder: Int) { write(DisplayOrderUpdate(displayOrder, id)) }
    override suspend fun updateLastPlayed(id: Long, playedAt: Long) { write(LastPlayedUpdate(playedAt, id)) }

    override suspend fun deleteById(id: Long) {
        // Raw SQL for a single id; step runs the delete and use closes the statement.
        write { connection ->
            connection.prepare("DELETE FROM radio_stations WHERE id = ?").use { it.bindLong(1, id); it.step() }
        }
    }

    override suspend fun updateGenre(oldGenre: String, newGenre: String) {
        // Binding follows the placeholders: the new genre fills SET and the old one fills WHERE.
        write { connection ->
            connection.prepare("UPDATE radio_stations SET genre = ? WHERE genre = ?").use {
                it.bindText(1, newGenre)
                it.bindText(2, oldGenre)
                it.step()
            }
        }
    }

    override suspend fun loadBrowseHistory(): List<BrowseHistory> = read(RadioDatabaseQueries(6))
    /**
     * A null count from the block is reported as 0.
     */
    override suspend fun countHistoryByUuid(uuid: String): Int = read<Int?>(RadioStationQuery(uuid, 6)) ?: 0
    /**
     * The history insert runs inside a write transaction through insertHistoryAdapter.
     */
    override suspend fun insertBrowseHistory(history: BrowseHistory) { write { insertHistoryAdapter.insert(it, history) } }
    override suspend fun updateBrowseVisit(uuid: String, visitedAt: Long) { write(BrowseVisitUpdate(uuid, visitedAt)) }
    override suspend fun deleteOldestBrowseHistory() { write(RadioDatabaseQueries(10)) }

    /** One row of a raw station query, columns found by name. */
    private fun stationFromRow(s: SQLiteStatement): RadioStation {
        // Each helper looks the column up by name, so column order in the SELECT does not matter,
        // but a missing column throws.
        fun text(column: String) = s.getText(getColumnIndexOrThrow(s, column))
        fun long(column: String) = s.getLong(getColumnIndexOrThrow(s, column))
        fun flag(column: String) = long(column) != 0L
        // Used for the two columns that are bound as NULL when absent; the others are read as
        // non-null values.
        fun nullableText(column: String) = getColumnIndexOrThrow(s, column).let { if (s.isNull(it)) null else s.getText(it) }
        // Arguments are positional and follow RadioStation's constructor order, which is also the
        // bind order above.
        return RadioStation(
            long("id"), text("name"), text("streamUrl"), text("proxyHost"), long("proxyPort").toInt(), flag("useProxy"),
            text("proxyType"), text("genre"), nullableText("coverArtUri"), flag("isPreset"), long("addedTimestamp"),
            flag("isLiked"), long("lastPlayedAt"), long("displayOrder").toInt(), text("source"),
            nullableText("radioBrowserUuid"), long("lastVerified"), long("cachedAt"), long("bitrate").toInt(),
            text("codec"), flag("hlsHint"), text("codecHint"), text("country"), text("countryCode"), text("homepage"),
            text("customProxyProtocol"), text("proxyUsername"), text("proxyPassword"), text("proxyAuthType"),
            flag("proxyDnsResolution"), long("proxyConnectionTimeout").toInt(), flag("proxyBypassLocalAddresses"),
        )
    }
}
