/*
 * Lazily opens a single EncryptedSharedPreferences instance, protected by an AES-256-GCM master
 * key, and reads the encryption flag and the salt from it. getDatabaseKey turns the stored hex
 * salt into bytes and passes them, with the password, to PasswordUtil.deriveKey.
 * clearDatabaseFiles removes the side files next to a database path but leaves the database
 * itself.
 */
package app.security

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.File

/**
 * Holds the database-encryption state in encrypted preferences: the flag db_encryption_enabled and
 * the salt db_salt (64 hex characters). The SQLCipher key is derived from the session password and
 * that salt.
 */
object SecurePrefsFactory {
    @Volatile
    private var prefs: SharedPreferences? = null

    /** Opens the encrypted preferences once; a device without a keystore gets the stand-in. */
    fun initialize(context: Context) {
        stubs.KeyStoreStandIn.installIfMissing()
        getEncryptedPrefs(context)
    }

    fun getEncryptedPrefs(context: Context): SharedPreferences {
        // Double-checked locking: the volatile read skips the lock once the preferences are open.
        // The second check inside synchronized keeps two threads from creating two instances.
        prefs?.let { return it }
        return synchronized(this) {
            prefs ?: EncryptedSharedPreferences.create(
                context.applicationContext, "secure_prefs",
                MasterKey.Builder(context.applicationContext).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            ).also { prefs = it }
        }
    }

    fun isDatabaseEncryptionEnabled(context: Context): Boolean =
        getEncryptedPrefs(context).getBoolean("db_encryption_enabled", false)

    /** The database key for this password and the stored salt, or null when no salt is stored. */
    fun getDatabaseKey(context: Context, password: String): ByteArray? {
        val saltHex = getEncryptedPrefs(context).getString("db_salt", null) ?: return null
        // Each pair of hex digits becomes one byte. For example, "0aff" gives 0x0A and 0xFF (-1 as
        // a Kotlin byte). An odd final digit is dropped, and a non-hex pair throws
        // NumberFormatException.
        val salt = ByteArray(saltHex.length / 2) { saltHex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
        return try {
            PasswordUtil.deriveKey(password, salt)
        } finally {
            // The salt bytes are zeroed whether or not derivation throws. The stored hex string is
            // not affected.
            salt.fill(0)
        }
    }

    /** Deletes the -wal, -shm and -journal files left beside the database at path. */
    fun clearDatabaseFiles(path: String) {
        // delete() returns false for a file that does not exist, and the result is ignored, so
        // missing files are not an error.
        for (suffix in arrayOf("-wal", "-shm", "-journal")) File(path + suffix).delete()
    }
}
