package app.security

import app.controllers.AuthenticationCallback
import app.controllers.DispatchFunction
import app.image.FileUtils
import biometric.BiometricAuthState

/**
 * Forwards each outcome unchanged. The error text is passed on as a String, and the success result
 * is not passed on.
 */
class BiometricCallback(val onError: DispatchFunction, val onSuccess: AuthenticationCallback, val onFailed: AuthenticationCallback) : FileUtils() {

    override fun onAuthenticationError(errString: CharSequence) {
        onError.invoke(errString.toString())
    }

    override fun onAuthenticationFailed() {
        onFailed.invoke()
    }

    override fun onAuthenticationSucceeded(result: BiometricAuthState) {
        onSuccess.invoke()
    }
}
