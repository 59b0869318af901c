/*
 * Tells Room how to build, drop, migrate and check the on-disk schema for version 10 of the radio
 * database. Room calls createAllTables() for a new file, and dropAllTables() then
 * createAllTables() when it falls back to a destructive migration. It calls onPreMigrate() before
 * migrations run and onValidateSchema() to compare the live tables with the expected shape, and
 * onOpen() starts invalidation tracking. The DDL in createAllTables() and the TableInfo objects
 * built in onValidateSchema() describe the same two tables and must change together, along with
 * the version and identity hash passed to the constructor.
 */
package app.data.radio

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.opensource.i2pradio.data.RadioDatabase_Impl
import java.util.Arrays
import java.util.HashMap
import java.util.HashSet

/**
 * Version 10 must match the last migration, MIGRATION_9_10. The first string must equal the
 * identity hash written in createAllTables().
 */
class RadioDatabaseOpenCallback(private val database: RadioDatabase_Impl) : RoomOpenDelegate(
    10,
    "f5ca49312f47f5fe7b5219da405d0fd6",
    "833337c51270bb4ce0971b1b44a1a858",
) {
    /**
     * IF NOT EXISTS makes a repeated run harmless. Every column and index here must match what
     * onValidateSchema() expects, or validation fails.
     */
    override fun createAllTables(connection: SQLiteConnection) {
        // Thirty-two columns. Only coverArtUri and radioBrowserUuid may hold NULL, so they are the
        // only entries that onValidateSchema() marks as not requiring a value. AUTOINCREMENT on id
        // stops SQLite from reusing the id of a deleted row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `radio_stations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `streamUrl` TEXT NOT NULL, `proxyHost` TEXT NOT NULL, `proxyPort` INTEGER NOT NULL, `useProxy` INTEGER NOT NULL, `proxyType` TEXT NOT NULL, `genre` TEXT NOT NULL, `coverArtUri` TEXT, `isPreset` INTEGER NOT NULL, `addedTimestamp` INTEGER NOT NULL, `isLiked` INTEGER NOT NULL, `lastPlayedAt` INTEGER NOT NULL, `displayOrder` INTEGER NOT NULL, `source` TEXT NOT NULL, `radioBrowserUuid` TEXT, `lastVerified` INTEGER NOT NULL, `cachedAt` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `codec` TEXT NOT NULL, `hlsHint` INTEGER NOT NULL, `codecHint` TEXT NOT NULL, `country` TEXT NOT NULL, `countryCode` TEXT NOT NULL, `homepage` TEXT NOT NULL, `customProxyProtocol` TEXT NOT NULL, `proxyUsername` TEXT NOT NULL, `proxyPassword` TEXT NOT NULL, `proxyAuthType` TEXT NOT NULL, `proxyDnsResolution` INTEGER NOT NULL, `proxyConnectionTimeout` INTEGER NOT NULL, `proxyBypassLocalAddresses` INTEGER NOT NULL)")
        // onValidateSchema() expects this exact name: non-unique, one column, ascending.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_radio_stations_radioBrowserUuid` ON `radio_stations` (`radioBrowserUuid`)")
        // No foreign key links browse_history to radio_stations, so history rows stay when their
        // station is deleted and keep their own copy of the name, URL and art. Here
        // radioBrowserUuid is NOT NULL, although it is nullable in radio_stations.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `browse_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `radioBrowserUuid` TEXT NOT NULL, `visitedAt` INTEGER NOT NULL, `stationName` TEXT NOT NULL, `streamUrl` TEXT NOT NULL, `coverArtUri` TEXT, `country` TEXT NOT NULL, `genre` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The hash written here is the same literal as the constructor's first argument. INSERT OR
        // REPLACE on the fixed key 42 keeps a single row, so a second run overwrites it instead of
        // failing on the primary key.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f5ca49312f47f5fe7b5219da405d0fd6')")
    }

    /**
     * Drops only the two entity tables, so room_master_table stays and the next createAllTables()
     * rewrites it. A new table must also be dropped here, or a destructive fallback leaves it in
     * place and CREATE IF NOT EXISTS then keeps its old shape.
     */
    override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `radio_stations`")
        connection.execSQL("DROP TABLE IF EXISTS `browse_history`")
    }

    /**
     * Nothing extra runs after a fresh create, and no seed rows are inserted here.
     */
    override fun onCreate(connection: SQLiteConnection) {}

    override fun onOpen(connection: SQLiteConnection) {
        // Sets up the modification log and triggers that the invalidation tracker reads.
        database.initInvalidationTracker(connection)
    }

    /**
     * No work runs after migrations finish.
     */
    override fun onPostMigrate(connection: SQLiteConnection) {}

    override fun onPreMigrate(connection: SQLiteConnection) {
        // Drop leftover FTS content sync triggers
        val leftTables = buildList<String> {
            // All names are collected, and use closes the statement, before any DROP runs, so the
            // schema is not changed while sqlite_master is still being stepped through.
            connection.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { _stmt ->
                while (_stmt.step()) {
                    // Column 0 is name, so the list holds trigger names even though it is called
                    // leftTables.
                    add(_stmt.getText(0))
                }
            }
        }
        for (tableName in leftTables) {
            // Only names with this prefix are dropped, and every other trigger is left in place.
            // IF EXISTS stops the drop from failing if the trigger is already gone.
            if (tableName.startsWith("room_fts_content_sync_")) {
                connection.execSQL("DROP TRIGGER IF EXISTS $tableName")
            }
        }
    }

    /**
     * Returns on the first mismatch, and radio_stations is checked first, so a fault in it hides
     * any fault in browse_history. Each check builds the expected TableInfo by hand and compares
     * it with TableInfo.read() of the live table using equals().
     */
    override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columns_radio_stations = HashMap<String, TableInfo.Column>(32)
        // The fourth argument (primary-key position) is 1 only for id, the table's primary key.
        _columns_radio_stations.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        // The third argument is the not-null flag. It is true for every column declared NOT NULL
        // in createAllTables().
        _columns_radio_stations.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columns_radio_stations.put("streamUrl", TableInfo.Column("streamUrl", "TEXT", true, 0, null, 1))
        _columns_radio_stations.put("proxyHost", TableInfo.Column("proxyHost", "TEXT", true, 0, null, 1))
        _columns_radio_stations.put("proxyPort", TableInfo.Column("proxyPort", "INTEGER", true, 0, null, 1))
        _columns_radio_stations.put("useProxy", TableInfo.Column("useProxy", "INTEGER", true, 0, null, 1))
        _columns_radio_stations.put("proxyType", TableInfo.Column("proxyType", "TEXT", true, 0, null, 1))
        _columns_radio_stations.put("genre", TableInfo.Column("genre", "TEXT", true, 0, null, 1))
        // false because coverArtUri is declared without NOT NULL. Changing only one side, the DDL
        // or this flag, makes validation fail.
        _columns_radio_stations.put("coverArtUri", TableInfo.Column("coverArtUri", "TEXT", false, 0, null, 1))
        _columns_radio_stations.put("isPreset", TableInfo.Column("isPreset", "INTEGER", true, 0, null, 1))
        _columns_radio_stations.put("addedTimestamp", TableInfo.Column("addedTimestamp", "INTEGER", true, 0, null, 1))
        _columns_radio_stations.put("isLiked", TableInfo.Column("isLiked", "INTEGER", true, 0, null, 1))
        _columns_radio_stations.put("lastPlayedAt", TableInfo.Column("lastPlayedAt", "INTEGER", true, 0, null, 1))
        _columns_radio_stations.put("displayOrder", TableInfo.Column("displayOrder", "INTEGER", true, 0, null, 1))
        _columns_radio_stations.put("source", TableInfo.Column("source", "TEXT", true, 0, null, 1))
        _columns_radio_stations.put("radioBrowserUuid", TableInfo.Column("radioBrowserUuid", "TEXT", false, 0, null, 1))
        _columns_radio_stations.put("lastVerified", TableInfo.Column("lastVerified", "INTEGER", true, 0, null, 1))
        _columns_radio_stations.put("cachedAt", TableInfo.Column("cachedAt", "INTEGER", true, 0, null, 1))
        _columns_radio_stations.put("bitrate", TableInfo.Column("bitrate", "INTEGER", true, 0, null, 1))
        _columns_radio_stations.put("codec", TableInfo.Column("codec", "TEXT", true, 0, null, 1))
        _columns_radio_stations.put("hlsHint", TableInfo.Column("hlsHint", "INTEGER", true, 0, null, 1))
        _columns_radio_stations.put("codecHint", TableInfo.Column("codecHint", "TEXT", true, 0, null, 1))
        _columns_radio_stations.put("country", TableInfo.Column("country", "TEXT", true, 0, null, 1))
        _columns_radio_stations.put("countryCode", TableInfo.Column("countryCode", "TEXT", true, 0, null, 1))
        _columns_radio_stations.put("homepage", TableInfo.Column("homepage", "TEXT", true, 0, null, 1))
        _columns_radio_stations.put("customProxyProtocol", TableInfo.Column("customProxyProtocol", "TEXT", true, 0, null, 1))
        _columns_radio_stations.put("proxyUsername", TableInfo.Column("proxyUsername", "TEXT", true, 0, null, 1))
        _columns_radio_stations.put("proxyPassword", TableInfo.Column("proxyPassword", "TEXT", true, 0, null, 1))
        _columns_radio_stations.put("proxyAuthType", TableInfo.Column("proxyAuthType", "TEXT", true, 0, null, 1))
        _columns_radio_stations.put("proxyDnsResolution", TableInfo.Column("proxyDnsResolution", "INTEGER", true, 0, null, 1))
        _columns_radio_stations.put("proxyConnectionTimeout", TableInfo.Column("proxyConnectionTimeout", "INTEGER", true, 0, null, 1))
        _columns_radio_stations.put("proxyBypassLocalAddresses", TableInfo.Column("proxyBypassLocalAddresses", "INTEGER", true, 0, null, 1))
        // An empty set means the live table must have no foreign keys. Adding one to the DDL needs
        // a matching entry here.
        val _foreignKeys_radio_stations = HashSet<Nothing>(0)
        val _indices_radio_stations = HashSet<TableInfo.Index>(1)
        // Must match the index created in createAllTables() by name, column and order.
        _indices_radio_stations.add(TableInfo.Index("index_radio_stations_radioBrowserUuid", false, Arrays.asList("radioBrowserUuid"), Arrays.asList("ASC")))
        val _info_radio_stations = TableInfo("radio_stations", _columns_radio_stations, _foreignKeys_radio_stations, _indices_radio_stations)
        // Reads the columns, foreign keys and indices of the table as it exists on this
        // connection.
        val _existing_radio_stations = TableInfo.read(connection, "radio_stations")
        if (!_info_radio_stations.equals(_existing_radio_stations)) {
            // The message prints both descriptions, so comparing them shows the column or index
            // that differs.
            return RoomOpenDelegate.ValidationResult(false, "radio_stations(com.opensource.i2pradio.data.RadioStation).\n Expected:\n" + _info_radio_stations + "\n Found:\n" + _existing_radio_stations)
        }
        // Eight columns, matching the browse_history DDL, and only coverArtUri is nullable.
        val _columns_browse_history = HashMap<String, TableInfo.Column>(8)
        _columns_browse_history.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columns_browse_history.put("radioBrowserUuid", TableInfo.Column("radioBrowserUuid", "TEXT", true, 0, null, 1))
        _columns_browse_history.put("visitedAt", TableInfo.Column("visitedAt", "INTEGER", true, 0, null, 1))
        _columns_browse_history.put("stationName", TableInfo.Column("stationName", "TEXT", true, 0, null, 1))
        _columns_browse_history.put("streamUrl", TableInfo.Column("streamUrl", "TEXT", true, 0, null, 1))
        _columns_browse_history.put("coverArtUri", TableInfo.Column("coverArtUri", "TEXT", false, 0, null, 1))
        _columns_browse_history.put("country", TableInfo.Column("country", "TEXT", true, 0, null, 1))
        _columns_browse_history.put("genre", TableInfo.Column("genre", "TEXT", true, 0, null, 1))
        val _foreignKeys_browse_history = HashSet<Nothing>(0)
        // Zero indices are expected because createAllTables() creates none on browse_history.
        // Adding an index there needs an entry here.
        val _indices_browse_history = HashSet<TableInfo.Index>(0)
        val _info_browse_history = TableInfo("browse_history", _columns_browse_history, _foreignKeys_browse_history, _indices_browse_history)
        val _existing_browse_history = TableInfo.read(connection, "browse_history")
        if (!_info_browse_history.equals(_existing_browse_history)) {
            return RoomOpenDelegate.ValidationResult(false, "browse_history(com.opensource.i2pradio.data.BrowseHistory).\n Expected:\n" + _info_browse_history + "\n Found:\n" + _existing_browse_history)
        }
        // Reached only when both tables match, and success carries a null message.
        return RoomOpenDelegate.ValidationResult(true, null)
    }
}
