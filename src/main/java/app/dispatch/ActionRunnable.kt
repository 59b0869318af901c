package app.dispatch

import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.View
import android.widget.ScrollView
import app.discovery.ChildFragment
import app.discovery.DiscoveryFragment
import app.discovery.Mode
import app.tor.TorManager
import app.tor.TorState
import app.ui2.StatusFragment
import com.opensource.i2pradio.MainActivity
import com.opensource.i2pradio.R
import com.opensource.i2pradio.RadioService
import java.io.IOException

private const val ACTION_TOR_STATUS_UPDATE = 1

private const val ACTION_RADIO_SERVICE_ERROR_AND_STOP = 2

private const val ACTION_RADIO_SERVICE_ERROR = 3

private const val ACTION_MEDIA_SESSION_UPDATE_METADATA = 4

private const val ACTION_MEDIA_SESSION_UPDATE_PLAYBACK_STATE = 5

private const val ACTION_TOR_MANAGER_CHECK_SOCKS5_PROXY_HOST = 12

private const val ACTION_SETTINGS_FRAGMENT_SMOOTH_SCROLL_TO_TOP_OF_CHILD = 14

private const val ACTION_STATUS_FRAGMENT_UPDATE_TOR_STATE = 15

private const val ACTION_CHILD_FRAGMENT_UPDATE_QUERY = 16

private const val ACTION_DISCOVERY_FRAGMENT_UPDATE_QUERY = 17

/** Runs one of several deferred actions on [target], selected by [actionId]. */
class ActionRunnable(
    private val target: Any?,
    private val actionId: Int,
    private val argument: Any?,
) : Runnable {
    /**
     * The casts are unchecked, so a target or argument of the wrong type for actionId throws
     * ClassCastException only when this runs.
     */
    override fun run() {
        @Suppress("UNCHECKED_CAST")
        when (actionId) {
            ACTION_TOR_STATUS_UPDATE -> {
                val state = argument as TorState
                (target as MainActivity).let { activity ->
                    activity.torStatusView.updateState(state)

                    // The preference is written only on CONNECTED, and only when it is not already
                    // true, so repeated updates cause no extra writes.
                    if (state == TorState.CONNECTED) {
                        val prefs = activity.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                        if (!prefs.getBoolean("embedded_tor_enabled", false)) {
                            prefs.edit().putBoolean("embedded_tor_enabled", true).apply()
                        }
                    }
                }
            }

            // The error is reported before playback stops.
            ACTION_RADIO_SERVICE_ERROR_AND_STOP -> (target as RadioService).let { service ->
                service.notifyError(argument as String)
                service.stopPlayback()
            }

            ACTION_RADIO_SERVICE_ERROR -> (target as RadioService).let { service ->
                val message = service.getString(
                    R.string.error_preparing_player, (argument as IOException).message,
                )
                service.notifyError(message)
            }

            // Nothing happens while mediaSession is null.
            ACTION_MEDIA_SESSION_UPDATE_METADATA -> (target as RadioService).mediaSession?.setMetadata(argument as MediaMetadataCompat)

            ACTION_MEDIA_SESSION_UPDATE_PLAYBACK_STATE -> (target as RadioService).mediaSession?.setPlaybackState((argument as PlaybackStateCompat.Builder).build())

            // Here target is the exception and argument is the callback. When the SOCKS port is
            // ready, nothing happens and the callback is not invoked.
            ACTION_TOR_MANAGER_CHECK_SOCKS5_PROXY_HOST -> {
                val e = target as Exception
                val resultCallback = argument as (Boolean) -> Any?
                if (!TorManager.socksPortReady) {
                    Log.e("TorManager", "InviZible Pro SOCKS port not accessible: " + e.message)
                    // The message is set before the state moves to ERROR, so it is already in
                    // place at that transition.
                    TorManager.errorMessage = "Please open InviZible and start Tor in proxy mode"
                    TorManager.setState(TorState.ERROR)
                    resultCallback.invoke(false)
                }
            }

            ACTION_SETTINGS_FRAGMENT_SMOOTH_SCROLL_TO_TOP_OF_CHILD -> {
                // top is relative to the scroll content, so this brings the child's top edge to
                // the top of the view.
                val y = (argument as View).top
                (target as ScrollView).smoothScrollTo(0, y)
            }

            ACTION_STATUS_FRAGMENT_UPDATE_TOR_STATE -> (target as StatusFragment).updateTorState(argument as TorState)

            ACTION_CHILD_FRAGMENT_UPDATE_QUERY -> (target as ChildFragment).let {
                val text = argument as String
                // A one-character query changes nothing except clearing suppressUpdate. For
                // example, "a" leaves the list as it was, while "ab" filters it.
                if (text.length >= 2) {
                    it.labelText = "\"$text\""
                    it.searchBar().setQuery(text)
                    it.refreshList()
                } else if (text.isEmpty()) {
                    // suppressUpdate skips a single empty-query reset and is cleared below after
                    // every call.
                    if (!it.suppressUpdate) {
                        // This is exhaustive over Mode, so a new mode fails to compile until it
                        // gets a label.
                        it.labelText = when (it.mode) {
                            Mode.FAVOURITES -> it.getString(R.string.favourites)
                            Mode.BLOCKED -> it.getString(R.string.blocked)
                        }

                        it.searchBar().setQuery("")
                        it.refreshList()
                    }
                }
                it.suppressUpdate = false
            }

            ACTION_DISCOVERY_FRAGMENT_UPDATE_QUERY -> (target as DiscoveryFragment).let {
                val text = argument as String
                if (text.length >= 2) {
                    it.labelText = "\"$text\""
                    it.searchBar().setQuery(text)
                    it.refreshList()
                } else if (text.isEmpty()) {
                    if (!it.suppressUpdate) {
                        it.labelText = it.getString(R.string.discovery)
                        it.searchBar().clearQuery()
                        it.refreshList()
                    }
                }
                it.suppressUpdate = false
            }
        }
    }
}
