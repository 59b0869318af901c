/*
 * Routes one callback argument to one of several targets chosen by the integer action, so a single
 * function type can stand in for many lambdas. Action 1 returns a media item built from a station,
 * and action 6 returns a string. Every other branch returns Unit, including unknown actions, which
 * do nothing.
 */
package app.controllers

import android.app.NotificationManager
import app.discovery.StationViewModel
import app.tor.TorState
import app.ui2.Action
import app.ui2.StatusFragment
import com.opensource.i2pradio.AuthenticationActivity
import com.opensource.i2pradio.auto.DeutsiaMediaLibraryService
import com.opensource.i2pradio.data.RadioStation
import com.opensource.i2pradio.tor.TorService

/**
 * action decides how both arg and target are cast, so a mismatched pair throws ClassCastException.
 */
class DispatchFunction(
    val action: Int, 
    val target: Any
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        when (action) {
            0 -> {
                val message = arg as String
                // Messages containing "Cancel" in any letter case are dropped, so no error is
                // shown for them.
                if (!message.contains("Cancel", true)) {
                    (target as AuthenticationActivity).showError(message)
                }
                return Unit
            }
            1 -> {
                val it = arg as RadioStation
                return DeutsiaMediaLibraryService.toMediaItem(it)
            }
            2 -> {
                val state = arg as TorState
                // Reusing TorService.NOTIFICATION_ID replaces the existing notification with one
                // built for the new state.
                val service = target as TorService
                (service.getSystemService(NotificationManager::class.java)).notify(TorService.NOTIFICATION_ID, service.buildNotification(state))
                return Unit
            }
            3 -> {
                val it = arg as String
                (target as Action)(it)
                return Unit
            }
            4 -> {
                val state = arg as TorState
                val fragment = target as StatusFragment
                // The update runs on the UI thread. If the fragment has no activity, the state
                // change is dropped.
                fragment.activity?.runOnUiThread { fragment.updateTorState(state) }
                return Unit
            }
            5 -> {
                val state = arg as TorState
                if (state == TorState.CONNECTED) {
                    val viewModel = target as StationViewModel
                    // Clearing the flag first means only the first CONNECTED state after
                    // torWarningNeeded was set reloads the filter options. Later CONNECTED states
                    // do nothing.
                    if (viewModel.torWarningNeeded) {
                        viewModel.torWarningNeeded = false
                        viewModel.refreshStarted = false
                        viewModel.loadFilterOptions(true)
                    }
                }
                return Unit
            }
            6 -> {
                // The identity check prints a collection that contains itself as "(this
                // Collection)" instead of recursing. A null arg gives "null".
                return if (arg === target) "(this Collection)" else arg.toString()
            }
            else -> {
                return Unit
            }
        }
    }
}
