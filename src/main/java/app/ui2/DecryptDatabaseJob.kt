/*
 * Rewrites the SQLCipher database as a plain copy using the current key, swaps the copy in place
 * of the original, then turns off encryption in the preferences and ends the process. Any failure
 * is logged and rethrown, and the preferences stay unchanged.
 */
package app.ui2

import settings.SettingsFragment
import android.util.Log
import app.security.SecurePrefsFactory
import com.opensource.i2pradio.data.RadioDatabase
import net.sqlcipher.database.SQLiteDatabase

class DecryptDatabaseJob(private val settings: SettingsFragment, private val currentSalt: String) {
    fun run() {
        val ctx = settings.requireContext()
        // A missing key throws before the shared database instance is closed.
        val currentSaltBytes = SecurePrefsFactory.getDatabaseKey(ctx, currentSalt) ?: throw IllegalStateException("No encryption salt found")
        RadioDatabase.closeInstance()
        Thread.sleep(500)
        val srcPath = ctx.getDatabasePath("radio_database").absolutePath
        val destPath = srcPath + ".decrypted"
        val passBytes = currentSaltBytes.copyOf()
        var db: SQLiteDatabase? = null
        try {
            SecurePrefsFactory.clearDatabaseFiles(srcPath)
            db = SQLiteDatabase.openOrCreateDatabase(srcPath, passBytes, null, null)
            // Reading the schema makes SQLCipher check the key here, so a wrong key fails before
            // anything is exported.
            db.rawExecSQL("SELECT count(*) FROM sqlite_master;")
            db.rawExecSQL("ATTACH DATABASE '$destPath' AS plaintext KEY '';")
            // sqlcipher_export copies the schema and data of the opened database into the attached
            // one.
            db.rawExecSQL("SELECT sqlcipher_export('plaintext');")
            db.rawExecSQL("DETACH DATABASE plaintext;")
            db.close()
            db = null

            val srcFile = java.io.File(srcPath)
            val destFile = java.io.File(destPath)
            if (destFile.exists()) {
                // The source is deleted before the rename; if the rename then fails, the catch
                // finds no source and keeps the copy.
                srcFile.delete()
                if (!destFile.renameTo(srcFile))
                    throw IllegalStateException("Failed to rename decrypted database")
                SecurePrefsFactory.clearDatabaseFiles(srcPath)
                Log.i("DatabaseEncryption", "Database decrypted successfully")
            } else {
                throw IllegalStateException("Decrypted database file was not created")
            }
        } catch (e: Exception) {
            Log.e("DatabaseEncryption", "Failed to decrypt database", e)
            // Once the original is gone, the decrypted copy holds the only data and is kept.
            if (!java.io.File(srcPath).exists()) throw e
            java.io.File(destPath).delete()
            java.io.File(destPath + "-wal").delete()
            java.io.File(destPath + "-shm").delete()
            throw e
        } finally {
            db?.close()
            // The fetched key and the copy passed to SQLCipher are both zeroed on every path.
            currentSaltBytes.fill(0)
            passBytes.fill(0)
        }

        SecurePrefsFactory.getEncryptedPrefs(ctx).edit().apply {
            remove("db_salt")
            putBoolean("db_encryption_enabled", false)
            // commit writes synchronously, so the flags are stored before the process is killed
            // below.
            commit()
        }
        android.os.Process.killProcess(android.os.Process.myPid())
    }
}
