/*
 * Runnable that reports a playback error through the service on whichever thread runs it. Kind 0
 * shows the stopped-variant message and then stops playback. Any other kind only shows the
 * message.
 */
package app.controllers

import com.opensource.i2pradio.R
import com.opensource.i2pradio.RadioService

class ErrorNotifier(private val service: RadioService, private val error: Exception, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val errorMessage = service.getString(R.string.status_playback_error_stopped, error.message)
                service.showErrorMessage(errorMessage)
                service.stopPlayback()
            }
            else -> {
                val errorMessage = service.getString(R.string.status_playback_error, error.message)
                service.showErrorMessage(errorMessage)
            }
        }
    }
}
