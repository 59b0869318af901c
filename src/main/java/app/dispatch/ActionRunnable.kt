/*
 * Packs a target, an integer action id and an argument into one Runnable, so many kinds of
 * deferred work can share a single class. When run() is called, it casts the target and the
 * argument to the types that the chosen branch expects, then does that branch's work. Each caller
 * must pair an id with a target and an argument of matching types, or the cast throws
 * ClassCastException only when the task finally runs. The branches cover UI state updates,
 * playback-service error reporting, media-session updates, proxy checks, search-query changes and
 * tasks that must release a guard.
 */
package app.dispatch

import android.content.Context
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.support.v4.media.MediaMetadataCompat
import android.view.View
import android.widget.ScrollView
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.util.NetworkTypeObserver
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import app.concurrent.ScopeGuard
import app.discovery.RegistryOnlyFragment
import app.discovery.DiscoveryFragment
import app.discovery.Mode
import app.log.AppLog
import app.metadata.TaskHandle
import app.radio.db.RadioDatabaseQueries
import app.tor.StationCache
import app.tor.TorState
import app.ui2.StatusFragment
import com.google.common.util.concurrent.F_2
import com.google.common.util.concurrent.z_2
import com.opensource.i2pradio.MainActivity
import com.opensource.i2pradio.R
import com.opensource.i2pradio.RadioService
import java.io.IOException

/**
 * Action ids must stay unique; the when in run() picks the first matching branch, and any id not
 * listed falls to the else branch.
 */
private const val ACTION_TYPEFACE_CALLBACK = 0

private const val ACTION_TOR_STATUS_UPDATE = 1

private const val ACTION_RADIO_SERVICE_ERROR_AND_STOP = 2

private const val ACTION_RADIO_SERVICE_ERROR = 3

private const val ACTION_MEDIA_SESSION_UPDATE_METADATA = 4

private const val ACTION_MEDIA_SESSION_UPDATE_PLAYBACK_STATE = 5

private const val ACTION_SIMPLE_BASE_EVALUATE_COMMANDS = 6

private const val ACTION_NETWORK_TYPE_OBSERVER_REGISTER_RECEIVER = 7

private const val ACTION_UTIL_HANDLE_POST_OR_IMMEDIATE = 8

private const val ACTION_AUDIO_RENDERER_EVENT_DISPATCH = 9

private const val ACTION_DEFAULT_AUDIO_SINK_REPORT_UNDERRUN = 10

private const val ACTION_SPHERICAL_GL_SURFACE_VIEW_SURFACE_CREATED = 11

private const val ACTION_TOR_MANAGER_CHECK_SOCKS5_PROXY_HOST = 12

private const val ACTION_TASK_HANDLE_RUN_ON_SCHEDULED_TASK_HANDLER = 13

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
    override fun run() {
        @Suppress("UNCHECKED_CAST")
        when (actionId) {
            ACTION_TYPEFACE_CALLBACK -> (target as TypefaceCallback).deliverTypeface(argument as Typeface)

            // The status view is updated on every state, and only CONNECTED also touches
            // preferences.
            ACTION_TOR_STATUS_UPDATE -> {
                val state = argument as TorState
                (target as MainActivity).let { activity ->
                    activity.torStatusView.updateState(state)

                    if (state == TorState.CONNECTED) {
                        val prefs = activity.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                        // The flag is written only when it is not yet true, so repeated CONNECTED
                        // states cause no extra writes; apply() stores it asynchronously.
                        if (!prefs.getBoolean("embedded_tor_enabled", false)) {
                            prefs.edit().putBoolean("embedded_tor_enabled", true).apply()
                        }
                    }
                }
            }

            // The service is told about the error before playback is stopped, so the message is
            // sent while the service is still in its playing state.
            ACTION_RADIO_SERVICE_ERROR_AND_STOP -> (target as RadioService).let { service ->
                service.notifyError(argument as String)
                service.stopPlayback()
            }

            // The exception's message is placed into a string resource; a null message is passed
            // on to the formatter as it is.
            ACTION_RADIO_SERVICE_ERROR -> (target as RadioService).let { service ->
                val message = service.getString(
                    R.string.error_preparing_player, (argument as IOException).message,
                )
                service.notifyError(message)
            }

            // The safe call means that nothing happens when the service has no media session at
            // that moment.
            ACTION_MEDIA_SESSION_UPDATE_METADATA -> (target as RadioService).mediaSession?.e(argument as MediaMetadataCompat)

            ACTION_MEDIA_SESSION_UPDATE_PLAYBACK_STATE -> (target as RadioService).mediaSession?.e((argument as TaskHandle).build())

            ACTION_SIMPLE_BASE_EVALUATE_COMMANDS -> SimpleBasePlayer.p(target as SimpleBasePlayer, argument as z_2<*>)

            ACTION_NETWORK_TYPE_OBSERVER_REGISTER_RECEIVER -> NetworkTypeObserver.a(target as NetworkTypeObserver, argument as NetworkTypeObserver.Listener)

            ACTION_UTIL_HANDLE_POST_OR_IMMEDIATE -> Util.b(target as F_2<*>, argument as z_2<*>)

            ACTION_AUDIO_RENDERER_EVENT_DISPATCH -> AudioRendererEventListener.EventDispatcher.l(
                target as AudioRendererEventListener.EventDispatcher,
                argument as String,
            )

            ACTION_DEFAULT_AUDIO_SINK_REPORT_UNDERRUN -> DefaultAudioSink.b(target as AudioSink.Listener, argument as AudioSink.AudioTrackConfig)

            ACTION_SPHERICAL_GL_SURFACE_VIEW_SURFACE_CREATED -> SphericalGLSurfaceView.b(target as SphericalGLSurfaceView, argument as SurfaceTexture)

            // This branch acts only while the SOCKS port is not marked ready: it logs the
            // exception message, stores a hint for the user, moves the shared state to ERROR and
            // reports false to the callback. If the port is ready, the task does nothing.
            ACTION_TOR_MANAGER_CHECK_SOCKS5_PROXY_HOST -> {
                val e = target as Exception
                val resultCallback = argument as RadioDatabaseQueries
                if (!StationCache.socksPortReady) {
                    AppLog.logError("InviZible Pro SOCKS port not accessible: ", e.message, "TorManager")
                    StationCache.errorMessage = "Please open InviZible and start Tor in proxy mode"
                    StationCache.setState(TorState.ERROR)
                    resultCallback.invoke(false)
                }
            }

            // In this branch the guard is the target and the task is the argument, the reverse of
            // the else branch below. The finally block releases the guard even when the task
            // throws.
            ACTION_TASK_HANDLE_RUN_ON_SCHEDULED_TASK_HANDLER -> {
                val task = argument as Runnable
                val completion = target as ScopeGuard
                try {
                    task.run()
                } finally {
                    completion.release()
                }
            }

            ACTION_SETTINGS_FRAGMENT_SMOOTH_SCROLL_TO_TOP_OF_CHILD -> {
                // The scroll goes to the child's top offset inside its parent, so the child ends
                // up at the top edge of the ScrollView.
                val y = (argument as View).top
                (target as ScrollView).smoothScrollTo(0, y)
            }

            ACTION_STATUS_FRAGMENT_UPDATE_TOR_STATE -> (target as StatusFragment).updateTorState(argument as TorState)

            ACTION_CHILD_FRAGMENT_UPDATE_QUERY -> (target as RegistryOnlyFragment).let {
                val text = argument as String
                // Text of 2 or more characters starts a search, for example "ab" sets the label to
                // "ab" in quotes, sets the query and reloads the list. Empty text restores the
                // default label. A single character such as "a" changes nothing except clearing
                // the suppress flag.
                if (text.length >= 2) {
                    it.labelText = "\"$text\""
                    it.searchBar().setQuery(text)
                    it.refreshList()
                } else if (text.isEmpty()) {
                    // A set suppressUpdate flag skips one reset caused by clearing the text, and
                    // it is cleared again on every call.
                    if (!it.suppressUpdate) {
                        // This when has no else branch, so adding a Mode value makes this line
                        // fail to compile until that value gets a label.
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

            // This follows the same length rules as the branch above, but the empty case always
            // uses the discovery label and clears the query with clearQuery().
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

            else -> ((target as Runnable)).let { task ->
                val completion = argument as ScopeGuard
                // Every unknown action id lands here, with the task as the target and the guard as
                // the argument; the finally block still releases the guard if the task throws.
                try {
                    task.run()
                } finally {
                    completion.release()
                }
            }
        }
    }
}
