/*
 * Checks a typed password on Dispatchers.Default, then restores the authentication screen's
 * controls and either unlocks or shows an error. The steps after withContext touch views, so
 * verify must be called from a coroutine running on the main thread. On success with database
 * encryption enabled, the password is cached as RadioDatabase.passphrase before the activity
 * finishes.
 */
package app.controllers

import android.view.View
import app.security.SecurePrefsFactory
import com.opensource.i2pradio.AuthenticationActivity
import com.opensource.i2pradio.R
import com.opensource.i2pradio.data.RadioDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PasswordVerifyCoroutine(
    val activity: AuthenticationActivity, 
    val password: String
) {
    suspend fun verify() {
        // Verification runs on Dispatchers.Default, and the UI updates below follow once it returns.
        @Suppress("UNCHECKED_CAST")
        val success = withContext(Dispatchers.Default, AuthLoaderCoroutine(activity, password, null) as suspend CoroutineScope.() -> Boolean)
        
        // The controls are restored before the result is checked, so they come back after both
        // success and failure.
        activity.authenticating = false
        activity.unlockButton.setEnabled(true)
        activity.biometricButton.setEnabled(true)
        activity.progressIndicator?.setVisibility(View.GONE)

        if (success) {
            if (SecurePrefsFactory.isDatabaseEncryptionEnabled(activity)) {
                val newPass = password.toCharArray()
                // Replace the cached passphrase, wiping the previous copy first
                synchronized(RadioDatabase::class.java) {
                    RadioDatabase.passphrase?.fill('\u0000')
                    // The cache gets its own copy, so wiping the local array right after leaves
                    // the cached passphrase intact.
                    RadioDatabase.passphrase = newPass.copyOf()
                }
                newPass.fill('\u0000')
            }
            activity.errorText.setVisibility(View.GONE)
            activity.finish()
        } else {
            activity.showError(activity.getString(R.string.password_incorrect))
            // After a wrong password, the field is emptied for the next attempt.
            activity.passwordInput.text?.clear()
        }
    }
}
