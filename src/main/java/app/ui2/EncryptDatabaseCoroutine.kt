/*
 * Turns the plain radio database into an encrypted one in place. It makes a fresh salt and stores
 * it with an enabled flag in encrypted prefs, then derives a key from the password. It exports the
 * plain file into an attached copy keyed with that key and swaps the copy in under the original
 * name. Any failure deletes the partial copy, reverts the prefs and rethrows to the caller.
 */
package app.ui2

import settings.SettingsFragment
import app.security.PasswordUtil
import app.security.SecurePrefsFactory
import com.opensource.i2pradio.data.RadioDatabase
import net.sqlcipher.DatabaseErrorHandler
import net.sqlcipher.database.SQLiteDatabase
import java.io.File
import java.security.SecureRandom

internal suspend fun encryptDatabaseCoroutine(fragment: SettingsFragment, passwordPlain: String) {
    val saltBytes = ByteArray(32)
    SecureRandom().nextBytes(saltBytes)
    // Each byte becomes two lowercase hex digits, so 32 bytes give a 64-character string; for
    // example, byte -1 formats as "ff".
    val saltStr = saltBytes.joinToString("") { "%02x".format(it) }
    // Saved before any file work, so the catch block below must undo it if encryption fails.
    SecurePrefsFactory.getEncryptedPrefs(fragment.requireContext()).edit().putString("db_salt", saltStr).putBoolean("db_encryption_enabled", true).apply()
    // Uses the raw salt bytes, not the hex string stored above.
    val encryptionKey = PasswordUtil.deriveKey(passwordPlain, saltBytes)
    // The shared instance is closed before the file is reopened and replaced below.
    RadioDatabase.closeInstance()
    Thread.sleep(500)
    val context = fragment.requireContext()
    val oldDbPath = context.getDatabasePath("radio_database").absolutePath
    val newDbPath = oldDbPath + ".encrypted"
    var db: SQLiteDatabase? = null
    try {
        SecurePrefsFactory.clearDatabaseFiles(oldDbPath)
        val openedDb = SQLiteDatabase.openOrCreateDatabase(oldDbPath, "", null as SQLiteDatabase.CursorFactory?, null as DatabaseErrorHandler?)
        db = openedDb
        // Export the plain database into an attached copy keyed with the derived key
        openedDb.rawExecSQL("PRAGMA key = '';")
        openedDb.rawExecSQL("SELECT count(*) FROM sqlite_master;")
        // The derived key is written as a hex blob literal in the same two-digits-per-byte form as
        // the salt.
        openedDb.rawExecSQL("ATTACH DATABASE '" + newDbPath + "' AS encrypted KEY x'" + encryptionKey.joinToString("") { "%02x".format(it) } + "';")
        openedDb.rawExecSQL("SELECT sqlcipher_export('encrypted');")
        openedDb.rawExecSQL("DETACH DATABASE encrypted;")
        openedDb.close()
        // Cleared so the finally block does not close the handle a second time.
        db = null as SQLiteDatabase?
        val oldFile = File(oldDbPath)
        val newFile = File(newDbPath)
        // Stops here if the export left no file, before the plain database is deleted.
        if (!newFile.exists()) {
            throw IllegalStateException("Encrypted database file was not created")
        }
        oldFile.delete()
        if (!newFile.renameTo(oldFile)) {
            throw IllegalStateException("Failed to rename encrypted database")
        }
        // Runs after the swap, so it acts on the path that now holds the encrypted file.
        SecurePrefsFactory.clearDatabaseFiles(oldDbPath)
        android.util.Log.i("DatabaseEncryption", "Database encrypted successfully")
    } catch (e: Exception) {
        android.util.Log.e("DatabaseEncryption", "Failed to encrypt database", e)
        // Removes the partial encrypted copy together with its -wal and -shm side files.
        File(newDbPath).delete()
        File("$newDbPath-wal").delete()
        File("$newDbPath-shm").delete()
        // The file stays plain, so the settings saved above go back to unencrypted.
        SecurePrefsFactory.getEncryptedPrefs(context).edit().remove("db_salt").putBoolean("db_encryption_enabled", false).apply()
        // Rethrown so the caller runs its error handling.
        throw e
    } finally {
        if (db != null) {
            db.close()
        }
        // The key bytes are zeroed on every path, both success and failure.
        encryptionKey.fill(0)
    }
}
