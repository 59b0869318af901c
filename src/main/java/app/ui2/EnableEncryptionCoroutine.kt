package app.ui2

import com.google.android.material.materialswitch.MaterialSwitch
import i.f_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * clearDataJob runs only after encryption succeeds. Any failure, including the rethrown one, goes
 * to the error job on Main.
 */
internal suspend fun enableEncryptionCoroutine(fragment: SettingsFragment, password: String, enableDbEncryption: f_2, enableDbSwitch: MaterialSwitch) {
    try {
        withContext(Dispatchers.IO) {
            encryptDatabaseCoroutine(fragment, password)
        }
        withContext(Dispatchers.Main) {
            clearDataJob(enableDbEncryption, fragment)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            enableEncryptionErrorJob(enableDbEncryption, e, fragment, enableDbSwitch)
        }
    }
}
