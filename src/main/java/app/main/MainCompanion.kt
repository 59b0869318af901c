/*
 * Keeps the error type of the last toast shown and its time, so a repeated type inside the window
 * is held back while a different type always shows and restarts the window.
 */
package app.main

/**
 * Type of MainActivity's companion: decides whether a stream-error toast is shown, so that one
 * error repeated by reconnect attempts shows once per window.
 */
abstract class MainCompanion {
    private var lastErrorType: String? = null
    private var lastErrorAt = 0L

    fun shouldShowErrorToast(errorType: String?): Boolean {
        val now = System.currentTimeMillis()
        // A type shown at t=0 is held back at 4999 ms and shown again at 5000 ms. The window runs
        // from the last shown toast, not from held-back ones, and two null types count as equal.
        if (errorType == lastErrorType && now - lastErrorAt < ERROR_TOAST_WINDOW_MS) return false
        lastErrorType = errorType
        lastErrorAt = now
        return true
    }

    companion object {
        const val ERROR_TOAST_WINDOW_MS = 5000L
    }
}
