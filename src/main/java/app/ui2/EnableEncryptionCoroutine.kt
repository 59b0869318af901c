/*
 * Encrypts the database on the IO dispatcher, then runs ClearDataJob on the main dispatcher. An
 * Exception from either step runs EnableEncryptionErrorJob on the main dispatcher instead.
 */
package app.ui2

import settings.SettingsFragment
import com.google.android.material.materialswitch.MaterialSwitch
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun enableEncryptionCoroutine(fragment: SettingsFragment, password: String, enableDbEncryption: AlertDialog, enableDbSwitch: MaterialSwitch) {
    try {
        withContext(Dispatchers.IO) {
            encryptDatabaseCoroutine(fragment, password)
        }
        withContext(Dispatchers.Main) {
            // Reached only when encryption returned without throwing.
            ClearDataJob(enableDbEncryption, fragment).run()
        }
    } catch (e: Exception) {
        // encryptDatabaseCoroutine has already reset the saved encryption settings before
        // rethrowing.
        withContext(Dispatchers.Main) {
            EnableEncryptionErrorJob(enableDbEncryption, e, fragment, enableDbSwitch).run()
        }
    }
}
