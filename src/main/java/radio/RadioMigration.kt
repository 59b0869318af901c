package radio

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * One schema step (index 0 is 1→2, 8 is 9→10). The SQL of the single steps is not in the code,
 * only the version-10 schema (RadioDatabaseOpenCallback), so every step brings the tables to that
 * schema: it adds the station columns an older table lacks, with neutral defaults, and creates
 * browse_history and the radioBrowserUuid index when they are missing.
 */
class RadioMigration(startVersion: Int, endVersion: Int, val index: Int) : Migration(startVersion, endVersion) {

    override fun migrate(db: SupportSQLiteDatabase) {
        // The names of the columns present now; the "name" column of table_info holds each
        // column's name.
        val existing = HashSet<String>()
        db.query("PRAGMA table_info(`radio_stations`)").use { cursor ->
            while (cursor.moveToNext()) existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")))
        }
        for ((column, definition) in STATION_COLUMNS) {
            // SQLite can add a NOT NULL column only with a non-null default, which also fills the
            // existing rows; coverArtUri and radioBrowserUuid stay nullable and start as NULL.
            if (column !in existing) db.execSQL("ALTER TABLE `radio_stations` ADD COLUMN `$column` $definition")
        }
        // IF NOT EXISTS lets this run on a table that already has the index; the name follows
        // Room's index_table_column pattern for Index("radioBrowserUuid").
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_radio_stations_radioBrowserUuid` ON `radio_stations` (`radioBrowserUuid`)")
        // Types and nullability follow the BrowseHistory entity, where only coverArtUri may be
        // NULL; an existing table is left as it is.
        db.execSQL("CREATE TABLE IF NOT EXISTS `browse_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `radioBrowserUuid` TEXT NOT NULL, `visitedAt` INTEGER NOT NULL, `stationName` TEXT NOT NULL, `streamUrl` TEXT NOT NULL, `coverArtUri` TEXT, `country` TEXT NOT NULL, `genre` TEXT NOT NULL)")
    }

    private companion object {
        /**
         * Columns are appended in this order. The booleans are INTEGER 0 or 1, so
         * proxyDnsResolution defaults to true, and addedTimestamp gets 0 for old rows where the
         * entity default is the current time.
         */
        val STATION_COLUMNS = listOf(
            "proxyHost" to "TEXT NOT NULL DEFAULT ''", "proxyPort" to "INTEGER NOT NULL DEFAULT 0",
            "useProxy" to "INTEGER NOT NULL DEFAULT 0", "proxyType" to "TEXT NOT NULL DEFAULT 'NONE'",
            "genre" to "TEXT NOT NULL DEFAULT ''", "coverArtUri" to "TEXT",
            "isPreset" to "INTEGER NOT NULL DEFAULT 0", "addedTimestamp" to "INTEGER NOT NULL DEFAULT 0",
            "isLiked" to "INTEGER NOT NULL DEFAULT 0", "lastPlayedAt" to "INTEGER NOT NULL DEFAULT 0",
            "displayOrder" to "INTEGER NOT NULL DEFAULT 0", "source" to "TEXT NOT NULL DEFAULT 'USER'",
            "radioBrowserUuid" to "TEXT", "lastVerified" to "INTEGER NOT NULL DEFAULT 0",
            "cachedAt" to "INTEGER NOT NULL DEFAULT 0", "bitrate" to "INTEGER NOT NULL DEFAULT 0",
            "codec" to "TEXT NOT NULL DEFAULT ''", "hlsHint" to "INTEGER NOT NULL DEFAULT 0",
            "codecHint" to "TEXT NOT NULL DEFAULT ''", "country" to "TEXT NOT NULL DEFAULT ''",
            "countryCode" to "TEXT NOT NULL DEFAULT ''", "homepage" to "TEXT NOT NULL DEFAULT ''",
            "customProxyProtocol" to "TEXT NOT NULL DEFAULT 'HTTP'", "proxyUsername" to "TEXT NOT NULL DEFAULT ''",
            "proxyPassword" to "TEXT NOT NULL DEFAULT ''", "proxyAuthType" to "TEXT NOT NULL DEFAULT 'None'",
            "proxyDnsResolution" to "INTEGER NOT NULL DEFAULT 1", "proxyConnectionTimeout" to "INTEGER NOT NULL DEFAULT 30",
            "proxyBypassLocalAddresses" to "INTEGER NOT NULL DEFAULT 0",
        )
    }
}
