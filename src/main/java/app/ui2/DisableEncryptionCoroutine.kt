/*
 * Decrypts the database on the IO dispatcher. If that throws any Exception, the error job runs on
 * the main dispatcher with the dialog, the exception and the switch. On success, nothing more runs
 * here.
 */
package app.ui2

import settings.SettingsFragment
import com.google.android.material.materialswitch.MaterialSwitch
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun disableEncryptionCoroutine(fragment: SettingsFragment, password: String, enableDbEncryption: AlertDialog, enableDbSwitch: MaterialSwitch) {
    try {
        withContext(Dispatchers.IO) {
            DecryptDatabaseJob(fragment, password).run()
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            DisableEncryptionErrorJob(enableDbEncryption, e, fragment, enableDbSwitch).run()
        }
    }
}
