/*
 * Adapts BiometricPrompt's authentication callback to three injected functions: an error passes
 * only its message text to onError, while a failed or successful attempt calls onFailed or
 * onSuccess with no arguments.
 */
package app.security

import androidx.biometric.BiometricPrompt
import app.controllers.AuthenticationCallback
import app.controllers.DispatchFunction

class BiometricCallback(val onError: DispatchFunction, val onSuccess: AuthenticationCallback, val onFailed: AuthenticationCallback) : BiometricPrompt.AuthenticationCallback() {

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        onError.invoke(errString.toString())
    }

    override fun onAuthenticationFailed() {
        onFailed.invoke()
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        onSuccess.invoke()
    }
}
