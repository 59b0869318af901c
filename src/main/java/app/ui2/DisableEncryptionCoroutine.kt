package app.ui2

import com.google.android.material.materialswitch.MaterialSwitch
import i.f_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Decryption runs on IO. Any exception is reported on Main together with the switch.
 */
internal suspend fun disableEncryptionCoroutine(fragment: SettingsFragment, password: String, enableDbEncryption: f_2, enableDbSwitch: MaterialSwitch) {
    try {
        withContext(Dispatchers.IO) {
            decryptDatabaseJob(fragment, password)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            disableEncryptionErrorJob(enableDbEncryption, e, fragment, enableDbSwitch)
        }
    }
}
