package app.data.radio

import com.opensource.i2pradio.data.RadioDatabase_Impl
import java.util.Arrays
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.locks.ReentrantLock

/**
 * Version 10 must match the last migration, MIGRATION_9_10. The first string must equal the
 * identity hash written in a().
 */
class RadioDatabaseOpenCallback(private val database: RadioDatabase_Impl) : d0.f_2(
    "f5ca49312f47f5fe7b5219da405d0fd6",
    "833337c51270bb4ce0971b1b44a1a858",
    10,
) {
    /**
     * IF NOT EXISTS makes a repeated run harmless. Every column and index here must match what w()
     * expects, or validation fails.
     */
    override fun a(connection: E0.a_2) {
        P0.a_2.w(connection, "CREATE TABLE IF NOT EXISTS `radio_stations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `streamUrl` TEXT NOT NULL, `proxyHost` TEXT NOT NULL, `proxyPort` INTEGER NOT NULL, `useProxy` INTEGER NOT NULL, `proxyType` TEXT NOT NULL, `genre` TEXT NOT NULL, `coverArtUri` TEXT, `isPreset` INTEGER NOT NULL, `addedTimestamp` INTEGER NOT NULL, `isLiked` INTEGER NOT NULL, `lastPlayedAt` INTEGER NOT NULL, `displayOrder` INTEGER NOT NULL, `source` TEXT NOT NULL, `radioBrowserUuid` TEXT, `lastVerified` INTEGER NOT NULL, `cachedAt` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `codec` TEXT NOT NULL, `hlsHint` INTEGER NOT NULL, `codecHint` TEXT NOT NULL, `country` TEXT NOT NULL, `countryCode` TEXT NOT NULL, `homepage` TEXT NOT NULL, `customProxyProtocol` TEXT NOT NULL, `proxyUsername` TEXT NOT NULL, `proxyPassword` TEXT NOT NULL, `proxyAuthType` TEXT NOT NULL, `proxyDnsResolution` INTEGER NOT NULL, `proxyConnectionTimeout` INTEGER NOT NULL, `proxyBypassLocalAddresses` INTEGER NOT NULL)")
        // w() expects this exact name: non-unique, one column, ascending.
        P0.a_2.w(connection, "CREATE INDEX IF NOT EXISTS `index_radio_stations_radioBrowserUuid` ON `radio_stations` (`radioBrowserUuid`)")
        P0.a_2.w(connection, "CREATE TABLE IF NOT EXISTS `browse_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `radioBrowserUuid` TEXT NOT NULL, `visitedAt` INTEGER NOT NULL, `stationName` TEXT NOT NULL, `streamUrl` TEXT NOT NULL, `coverArtUri` TEXT, `country` TEXT NOT NULL, `genre` TEXT NOT NULL)")
        P0.a_2.w(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Row 42 holds the identity hash. OR REPLACE overwrites it on each run.
        P0.a_2.w(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f5ca49312f47f5fe7b5219da405d0fd6')")
    }

    /**
     * IF EXISTS lets this run on a partly created schema.
     */
    override fun c(connection: E0.a_2) {
        P0.a_2.w(connection, "DROP TABLE IF EXISTS `radio_stations`")
        P0.a_2.w(connection, "DROP TABLE IF EXISTS `browse_history`")
    }

    override fun s(connection: E0.a_2) {}

    override fun t(connection: E0.a_2) {
        val tracker = database.d()
        val _tables_fk = connection.v("PRAGMA query_only").use { _stmt ->
            _stmt.q()
            _stmt.n()
        }
        if (!_tables_fk) {
            P0.a_2.w(connection, "PRAGMA temp_store = MEMORY")
            // Lets triggers fire from changes that other triggers make.
            P0.a_2.w(connection, "PRAGMA recursive_triggers = 1")
            // Dropping before creating makes every table_id start with invalidated = 0 for this
            // connection.
            P0.a_2.w(connection, "DROP TABLE IF EXISTS room_table_modification_log")
            if (tracker.c.d) {
                P0.a_2.w(connection, "CREATE TEMP TABLE IF NOT EXISTS room_table_modification_log (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)")
            } else {
                // The same statement with TEMP removed creates the log as an ordinary table.
                P0.a_2.w(
                    connection,
                    "CREATE TEMP TABLE IF NOT EXISTS room_table_modification_log (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)"
                        .replace("TEMP", "")
                )
            }
            // The flag is written under the lock, so code taking the same lock sees it.
            val lock: ReentrantLock = tracker.c.h.a
            lock.lock()
            try {
                tracker.c.h.d = true
            } finally {
                lock.unlock()
            }
        }
        synchronized(tracker.k) {
            tracker.j_2?.let { svc ->
                val ic = tracker.i ?: error("Required value was null.")
                // compareAndSet lets one caller through until the flag is set back to true.
                if (svc.e.compareAndSet(true, false)) {
                    svc.c.bindService(ic, svc.k, 1)
                    svc.b.a(svc.i)
                }
            }
        }
    }

    override fun u(connection: E0.a_2) {}

    override fun v(connection: E0.a_2) {
        // Drop leftover FTS content sync triggers
        val leftTables = buildList<String> {
            // Names are collected first and dropped after the cursor closes, so the schema is not
            // changed while the query is still iterating.
            connection.v("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { _stmt ->
                while (_stmt.q()) {
                    add(_stmt.b(0))
                }
            }
        }
        for (tableName in leftTables) {
            // Only triggers with this prefix are dropped. All others are kept.
            if (tableName.startsWith("room_fts_content_sync_")) {
                P0.a_2.w(connection, "DROP TRIGGER IF EXISTS $tableName")
            }
        }
    }

    /**
     * Compares the expected schema with the live one and stops at the first mismatching table. It
     * returns false with both shown, or true when both tables match.
     */
    override fun w(connection: E0.a_2): O.g_2 {
        val _columns_radio_stations = HashMap<String, A0.g_2>(32)
        // The first argument is 1 only for id, the table's primary key.
        _columns_radio_stations.put("id", A0.g_2(1, "id", "INTEGER", null, true, 1))
        _columns_radio_stations.put("name", A0.g_2(0, "name", "TEXT", null, true, 1))
        _columns_radio_stations.put("streamUrl", A0.g_2(0, "streamUrl", "TEXT", null, true, 1))
        _columns_radio_stations.put("proxyHost", A0.g_2(0, "proxyHost", "TEXT", null, true, 1))
        _columns_radio_stations.put("proxyPort", A0.g_2(0, "proxyPort", "INTEGER", null, true, 1))
        _columns_radio_stations.put("useProxy", A0.g_2(0, "useProxy", "INTEGER", null, true, 1))
        _columns_radio_stations.put("proxyType", A0.g_2(0, "proxyType", "TEXT", null, true, 1))
        _columns_radio_stations.put("genre", A0.g_2(0, "genre", "TEXT", null, true, 1))
        // coverArtUri and radioBrowserUuid pass false here, matching the two columns created
        // without NOT NULL.
        _columns_radio_stations.put("coverArtUri", A0.g_2(0, "coverArtUri", "TEXT", null, false, 1))
        _columns_radio_stations.put("isPreset", A0.g_2(0, "isPreset", "INTEGER", null, true, 1))
        _columns_radio_stations.put("addedTimestamp", A0.g_2(0, "addedTimestamp", "INTEGER", null, true, 1))
        _columns_radio_stations.put("isLiked", A0.g_2(0, "isLiked", "INTEGER", null, true, 1))
        _columns_radio_stations.put("lastPlayedAt", A0.g_2(0, "lastPlayedAt", "INTEGER", null, true, 1))
        _columns_radio_stations.put("displayOrder", A0.g_2(0, "displayOrder", "INTEGER", null, true, 1))
        _columns_radio_stations.put("source", A0.g_2(0, "source", "TEXT", null, true, 1))
        _columns_radio_stations.put("radioBrowserUuid", A0.g_2(0, "radioBrowserUuid", "TEXT", null, false, 1))
        _columns_radio_stations.put("lastVerified", A0.g_2(0, "lastVerified", "INTEGER", null, true, 1))
        _columns_radio_stations.put("cachedAt", A0.g_2(0, "cachedAt", "INTEGER", null, true, 1))
        _columns_radio_stations.put("bitrate", A0.g_2(0, "bitrate", "INTEGER", null, true, 1))
        _columns_radio_stations.put("codec", A0.g_2(0, "codec", "TEXT", null, true, 1))
        _columns_radio_stations.put("hlsHint", A0.g_2(0, "hlsHint", "INTEGER", null, true, 1))
        _columns_radio_stations.put("codecHint", A0.g_2(0, "codecHint", "TEXT", null, true, 1))
        _columns_radio_stations.put("country", A0.g_2(0, "country", "TEXT", null, true, 1))
        _columns_radio_stations.put("countryCode", A0.g_2(0, "countryCode", "TEXT", null, true, 1))
        _columns_radio_stations.put("homepage", A0.g_2(0, "homepage", "TEXT", null, true, 1))
        _columns_radio_stations.put("customProxyProtocol", A0.g_2(0, "customProxyProtocol", "TEXT", null, true, 1))
        _columns_radio_stations.put("proxyUsername", A0.g_2(0, "proxyUsername", "TEXT", null, true, 1))
        _columns_radio_stations.put("proxyPassword", A0.g_2(0, "proxyPassword", "TEXT", null, true, 1))
        _columns_radio_stations.put("proxyAuthType", A0.g_2(0, "proxyAuthType", "TEXT", null, true, 1))
        _columns_radio_stations.put("proxyDnsResolution", A0.g_2(0, "proxyDnsResolution", "INTEGER", null, true, 1))
        _columns_radio_stations.put("proxyConnectionTimeout", A0.g_2(0, "proxyConnectionTimeout", "INTEGER", null, true, 1))
        _columns_radio_stations.put("proxyBypassLocalAddresses", A0.g_2(0, "proxyBypassLocalAddresses", "INTEGER", null, true, 1))
        // No foreign keys are declared, so an empty set is expected.
        val _foreignKeys_radio_stations = HashSet<Nothing>(0)
        val _indices_radio_stations = HashSet<A0.i_2>(1)
        // Must match the index created in a() by name, column and order.
        _indices_radio_stations.add(A0.i_2("index_radio_stations_radioBrowserUuid", false, Arrays.asList("radioBrowserUuid"), Arrays.asList("ASC")))
        val _info_radio_stations = A0.j("radio_stations", _columns_radio_stations, _foreignKeys_radio_stations, _indices_radio_stations)
        val _existing_radio_stations = A0.j.a(connection, "radio_stations")
        // An extra, missing or retyped column fails equals and yields the Expected/Found message.
        if (!_info_radio_stations.equals(_existing_radio_stations)) {
            return O.g_2(false, "radio_stations(com.opensource.i2pradio.data.RadioStation).\n Expected:\n" + _info_radio_stations + "\n Found:\n" + _existing_radio_stations)
        }
        val _columns_browse_history = HashMap<String, A0.g_2>(8)
        _columns_browse_history.put("id", A0.g_2(1, "id", "INTEGER", null, true, 1))
        _columns_browse_history.put("radioBrowserUuid", A0.g_2(0, "radioBrowserUuid", "TEXT", null, true, 1))
        _columns_browse_history.put("visitedAt", A0.g_2(0, "visitedAt", "INTEGER", null, true, 1))
        _columns_browse_history.put("stationName", A0.g_2(0, "stationName", "TEXT", null, true, 1))
        _columns_browse_history.put("streamUrl", A0.g_2(0, "streamUrl", "TEXT", null, true, 1))
        // coverArtUri is the only nullable column in browse_history.
        _columns_browse_history.put("coverArtUri", A0.g_2(0, "coverArtUri", "TEXT", null, false, 1))
        _columns_browse_history.put("country", A0.g_2(0, "country", "TEXT", null, true, 1))
        _columns_browse_history.put("genre", A0.g_2(0, "genre", "TEXT", null, true, 1))
        val _foreignKeys_browse_history = HashSet<Nothing>(0)
        val _indices_browse_history = HashSet<A0.i_2>(0)
        val _info_browse_history = A0.j("browse_history", _columns_browse_history, _foreignKeys_browse_history, _indices_browse_history)
        val _existing_browse_history = A0.j.a(connection, "browse_history")
        if (!_info_browse_history.equals(_existing_browse_history)) {
            return O.g_2(false, "browse_history(com.opensource.i2pradio.data.BrowseHistory).\n Expected:\n" + _info_browse_history + "\n Found:\n" + _existing_browse_history)
        }
        return O.g_2(true, null)
    }
}
