package app.data.radio

import android.content.Context
import android.util.Log
import app.security.SecurePrefsFactory
import com.opensource.i2pradio.data.RadioDatabase
import androidx.room.Room
import net.sqlcipher.database.SupportFactory

/**
 * Provides database access throughout the app.
 * Uses SQLCipher with a database key derived from the session password when encryption is enabled.
 */
class RadioDatabaseProvider {

    /**
     * Double-checked creation: the unlocked read returns an existing instance, and the locked
     * re-read stops two callers of this provider that both saw null from building twice. Throws
     * IllegalStateException when encryption is enabled but no session password is remembered.
     */
    fun getDatabase(context: Context): RadioDatabase {
        // Return existing instance if available (fast path without lock)
        RadioDatabase.instance?.let { return it }

        // Use synchronized block to ensure only one thread creates the database
        synchronized(this) {
            // Double-check after acquiring lock
            RadioDatabase.instance?.let { return it }

            // Check whether database encryption is enabled
            val encryptionEnabled = SecurePrefsFactory.isDatabaseEncryptionEnabled(context)

            // Load database password derived from session password
            // Never falls back to hardcoded passphrases for persistent data
            val databasePassword: ByteArray? = if (encryptionEnabled) {
                SecurePrefsFactory.initialize(context)
                val passwordString = RadioDatabase.passphrase?.let { String(it) }
                    ?: throw IllegalStateException("Database encryption is enabled but session password not set. Call RadioDatabase.setSessionPassword() after authentication.")
                // The derived key, not the session password itself, becomes the SQLCipher
                // passphrase.
                SecurePrefsFactory.getDatabaseKey(context, passwordString).also {
                    passwordString.toCharArray().fill('\u0000')
                }
            } else null
            // With encryption disabled the factory is null, no open-helper factory is set, and the
            // database opens without SQLCipher.
            val factory = databasePassword?.let { dbPass -> SupportFactory(dbPass, null, false) }

            val applicationContext = context.applicationContext
            val builder = Room.databaseBuilder(applicationContext, RadioDatabase::class.java, "radio_database")
            // Steps 1→2 through 9→10 match schema version 10 in RadioDatabaseOpenCallback. A new
            // version needs another migration here.
            builder.addMigrations(
                RadioDatabase.MIGRATION_1_2, RadioDatabase.MIGRATION_2_3,
                RadioDatabase.MIGRATION_3_4, RadioDatabase.MIGRATION_4_5,
                RadioDatabase.MIGRATION_5_6, RadioDatabase.MIGRATION_6_7,
                RadioDatabase.MIGRATION_7_8, RadioDatabase.MIGRATION_8_9,
                RadioDatabase.MIGRATION_9_10
            )
            builder.fallbackToDestructiveMigration(true)
            if (factory != null) {
                builder.openHelperFactory(factory)
            }
            // The instance is published only after build() succeeds, so a failed build leaves it
            // null and the next call retries.
            return builder.build()
                .also { RadioDatabase.instance = it }
        }
    }

    /**
     * Flushes the WAL (Write-Ahead Log) by executing PRAGMA wal_checkpoint(FULL) and closes the database.
     */
    fun checkpointAndClose() {
        // Same lock as getDatabase, so closing cannot interleave with creating an instance through
        // this provider.
        synchronized(this) {
            try {
                RadioDatabase.instance?.let { db ->
                    // Best-effort checkpoint; failures are only logged
                    // A FULL checkpoint copies WAL contents into the main database file before the
                    // close below.
                    db.openHelper.writableDatabase.query("PRAGMA wal_checkpoint(FULL)", emptyArray()).close()
                }
            } catch (e: Exception) {
                Log.w("RadioDatabase", "Failed to checkpoint WAL", e)
            }
            // Close database after checkpoint attempt (success or failure)
            RadioDatabase.instance?.close()
            // Cleared even when the close was skipped, so the next getDatabase builds a fresh
            // instance.
            RadioDatabase.instance = null
        }
    }
}
