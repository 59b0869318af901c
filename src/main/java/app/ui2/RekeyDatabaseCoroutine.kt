package app.ui2

import settings.SettingsFragment
import android.util.Log
import app.security.PasswordUtil
import app.security.SecurePrefsFactory
import com.opensource.i2pradio.data.RadioDatabase
import java.io.File
import java.security.SecureRandom
import net.sqlcipher.database.SQLiteDatabase

/** Re-keys the SQLCipher database with a key derived from a newly generated salt. */
@Suppress("TooGenericExceptionCaught")
suspend fun rekeyDatabase(
    owner: SettingsFragment,
    saltPreferenceKey: String,
    passwordAlias: String
) {
    // The database is closed first so this function can open the file itself and later replace it.
    RadioDatabase.closeInstance()
    Thread.sleep(500)

    val context = owner.requireContext()
    val sourceDb = context.getDatabasePath("radio_database").absolutePath
    var existingDb: SQLiteDatabase? = null
    var currentSaltBytes: ByteArray? = null

    try {
        SecurePrefsFactory.clearDatabaseFiles(sourceDb)
        val existingSaltBytes =
            SecurePrefsFactory.getDatabaseKey(context, saltPreferenceKey)
                ?: error("No encryption salt found")
        currentSaltBytes = existingSaltBytes.copyOf()

        existingDb = SQLiteDatabase.openOrCreateDatabase(sourceDb, currentSaltBytes, null, null)
        // A cheap read forces the key to be checked here, so a wrong salt fails before anything is
        // exported.
        existingDb.rawExecSQL("SELECT count(*) FROM sqlite_master;")

        // 32 random bytes, written as 64 hex characters when stored.
        val newSaltBytes = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val newPasswordBytes = PasswordUtil.deriveKey(passwordAlias, newSaltBytes)
        val tempDb = "$sourceDb.rekeyed"
        // The x'..' hex literal passes raw key bytes to SQLCipher, so no passphrase derivation is
        // applied to them.
        existingDb.rawExecSQL(
            "ATTACH DATABASE '$tempDb' AS rekeyed KEY x'" +
                newPasswordBytes.joinToString("") { "%02x".format(it) } + "';"
        )
        existingDb.rawExecSQL("SELECT sqlcipher_export('rekeyed');")
        existingDb.rawExecSQL("DETACH DATABASE rekeyed;")
        existingDb.close()
        existingDb = null

        // The new salt is stored before the old file goes, so a kept re-keyed copy can be opened.
        val saltString = newSaltBytes.joinToString("") { "%02x".format(it) }
        SecurePrefsFactory.getEncryptedPrefs(context)
            .edit()
            .putString("db_salt", saltString)
            .apply()

        val dbFile = File(sourceDb)
        val rekeyedDbFile = File(tempDb)
        // The old file is removed so the rename can put the re-keyed copy at the original path.
        dbFile.delete()
        if (!rekeyedDbFile.renameTo(dbFile)) {
            error("Failed to rename rekeyed database")
        }
        existingSaltBytes.fill(0)
        newPasswordBytes.fill(0)
        Log.i("DatabaseEncryption", "Database re-keyed successfully")
    } catch (exception: Exception) {
        Log.e("DatabaseEncryption", "Failed to re-key database", exception)
        // A partial export is removed before rethrowing, so a later attempt does not attach a
        // leftover file.
        // Once the original is gone, the re-keyed copy holds the only data and is kept.
        if (!File(sourceDb).exists()) throw exception
        File("$sourceDb.rekeyed").delete()
        throw exception
    } finally {
        // Closes the handle if the export threw, and zeroes the salt copy on every path.
        existingDb?.close()
        currentSaltBytes?.fill(0)
    }
}
