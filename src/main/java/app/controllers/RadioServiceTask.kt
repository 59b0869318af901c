/*
 * Performs one of many deferred RadioService operations, chosen by the integer action, in a single
 * run() call that reads and updates the service's own fields. These operations include resuming or
 * pausing playback, restarting the current stream with its stored proxy and header settings,
 * showing status messages and passing failures to handleStreamError. Others clear an expired sleep
 * timer, deactivate the media session or, as the default case, run an auto-reconnect check. Every
 * branch returns after its work, so actions never chain. State such as currentStreamUrl, player
 * and isLiveStream is read when the task runs, not when it is created, so later changes to the
 * service affect what a queued task does.
 */
package app.controllers

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media3.common.Player
import com.opensource.i2pradio.R
import com.opensource.i2pradio.RadioService

// Runs the deferred service operation selected by action.
class RadioServiceTask(val service: RadioService, val action: Int) : Runnable {

    /**
     * An action with no matching case, including a negative one, falls through to the reconnect
     * check at the end.
     */
    override fun run() {
        val radioService = this.service
        when (this.action) {
            0 -> {
                // Delegates to the service's static helper, passing this service as its argument.
                RadioService.finishRecording(radioService)
                return
            }
            1 -> {
                // Resume: a live stream is rebuilt through playStream with every stored connection
                // setting, because action 3 stops rather than pauses it; other media resume on the
                // existing player.
                if (radioService.isLiveStream) {
                    val streamUrl = radioService.currentStreamUrl
                    if (streamUrl != null) {
                        var stationName = radioService.currentStationName
                        // A missing station name becomes an empty string, while a missing stream
                        // URL makes the live-stream resume do nothing.
                        if (stationName == null) {
                            stationName = ""
                        }
                        radioService.playStream(streamUrl, stationName, radioService.currentProxyHost, radioService.currentProxyPort, radioService.currentProxyType, radioService.currentProxyUsername, radioService.currentProxyPassword, radioService.currentProxyAuthType, radioService.currentCoverArtUri, radioService.currentStationId, radioService.currentCustomHeaders)
                    }
                } else {
                    val player = radioService.player
                    if (player != null) {
                        player.play()
                    }
                    // The session state and broadcast are updated even when player is null.
                    radioService.updatePlaybackState(PlaybackStateCompat.STATE_PLAYING)
                    radioService.broadcastPlaybackState(false, true)
                }
                return
            }
            2 -> {
                radioService.onAudioFocusLoss()
                return
            }
            3 -> {
                val player = radioService.player
                // Only pause when something is playing, buffering or ready.
                if (player != null && (player.isPlaying || player.playbackState == Player.STATE_BUFFERING || player.playbackState == Player.STATE_READY)) {
                    radioService.wasPlayingBeforePause = true
                    if (radioService.isLiveStream) {
                        // Stopping a live stream instead of pausing it means a later action 1
                        // restarts it through playStream.
                        player.stop()
                    } else {
                        player.pause()
                    }
                    radioService.updatePlaybackState(PlaybackStateCompat.STATE_PAUSED)
                    radioService.broadcastPlaybackState(false, false)
                    val message = radioService.getString(R.string.status_paused)
                    // Calling startForeground again with the same id 1 replaces the shown
                    // notification with the paused text.
                    radioService.startForeground(1, radioService.buildNotification(message))
                }
                return
            }
            4 -> {
                // Actions 4 to 9 and 14 to 17 share one shape: show a status string, then hand
                // over to handleStreamError. The pairs 4 and 16, 6 and 8, and 7 and 9 each show
                // the same text.
                val message = radioService.getString(R.string.status_stream_failed)
                radioService.showStatusMessage(message)
                radioService.handleStreamError()
                return
            }
            5 -> {
                val message = radioService.getString(R.string.status_custom_proxy_not_configured)
                radioService.showStatusMessage(message)
                radioService.handleStreamError()
                return
            }
            6 -> {
                val message = radioService.getString(R.string.status_tor_not_connected)
                radioService.showStatusMessage(message)
                radioService.handleStreamError()
                return
            }
            7 -> {
                val message = radioService.getString(R.string.status_i2p_not_connected)
                radioService.showStatusMessage(message)
                radioService.handleStreamError()
                return
            }
            8 -> {
                val message = radioService.getString(R.string.status_tor_not_connected)
                radioService.showStatusMessage(message)
                radioService.handleStreamError()
                return
            }
            9 -> {
                val message = radioService.getString(R.string.status_i2p_not_connected)
                radioService.showStatusMessage(message)
                radioService.handleStreamError()
                return
            }
            10 -> {
                val player = radioService.player
                // The notification is refreshed only while the player is actually playing, so a
                // null or paused player leaves it unchanged.
                if (player != null && player.isPlaying) {
                    val message = radioService.getString(R.string.status_playing_alt)
                    radioService.startForeground(1, radioService.buildNotification(message))
                }
                return
            }
            11 -> {
                // Actions 11 to 13 only show a message and, unlike the error actions, do not call
                // handleStreamError; 11 and 12 are identical.
                val message = radioService.getString(R.string.status_reconnecting)
                radioService.showStatusMessage(message)
                return
            }
            12 -> {
                val message = radioService.getString(R.string.status_reconnecting)
                radioService.showStatusMessage(message)
                return
            }
            13 -> {
                val message = radioService.getString(R.string.status_max_retries)
                radioService.showStatusMessage(message)
                return
            }
            14 -> {
                val message = radioService.getString(R.string.status_proxy_refused)
                radioService.showStatusMessage(message)
                radioService.handleStreamError()
                return
            }
            15 -> {
                val message = radioService.getString(R.string.status_connection_timeout)
                radioService.showStatusMessage(message)
                radioService.handleStreamError()
                return
            }
            16 -> {
                val message = radioService.getString(R.string.status_stream_failed)
                radioService.showStatusMessage(message)
                radioService.handleStreamError()
                return
            }
            17 -> {
                // Shows the same text as action 13, but this action also calls handleStreamError.
                val message = radioService.getString(R.string.status_max_retries)
                radioService.showStatusMessage(message)
                radioService.handleStreamError()
                return
            }
            18 -> {
                val streamUrl = radioService.currentStreamUrl
                // Unlike action 1, this restart ignores isLiveStream and is skipped only when no
                // stream URL is stored.
                if (streamUrl != null) {
                    var stationName = radioService.currentStationName
                    if (stationName == null) {
                        stationName = ""
                    }
                    radioService.playStream(streamUrl, stationName, radioService.currentProxyHost, radioService.currentProxyPort, radioService.currentProxyType, radioService.currentProxyUsername, radioService.currentProxyPassword, radioService.currentProxyAuthType, radioService.currentCoverArtUri, radioService.currentStationId, radioService.currentCustomHeaders)
                }
                return
            }
            19 -> {
                // Sleep timer expired: clear it and stop the service.
                radioService.sleepTimerTask = null
                radioService.sleepTimerEndTime = 0L
                // Stores 0 under sleep_timer_minutes with apply(), which writes asynchronously, so
                // the stored setting also reads as off.
                radioService.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putInt("sleep_timer_minutes", 0).apply()
                radioService.onSleepTimerCleared()
                // Playback is stopped by sending the STOP action to the service itself through
                // startService rather than by a direct call.
                val intent = Intent(radioService, RadioService::class.java)
                intent.setAction("com.opensource.i2pradio.STOP")
                radioService.startService(intent)
                return
            }
            20 -> {
                val mediaSession = radioService.mediaSession
                if (mediaSession != null) {
                    // Marks the media session inactive; a null session is skipped.
                    mediaSession.isActive = false
                }
                return
            }
            else -> {
                // The auto_reconnect_enabled preference counts as enabled when unset, and a zero
                // lastReconnectAttemptTime or a missing stream URL also ends the check without
                // action.
                if (!radioService.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getBoolean("auto_reconnect_enabled", true) || radioService.lastReconnectAttemptTime == 0L || radioService.currentStreamUrl == null) {
                    return
                }
                val player = radioService.player
                // Reconnects only when there is no player or it is not playing; a stream that is
                // playing is left alone.
                if (player == null || !player.isPlaying) {
                    // SystemClock.elapsedRealtime counts from boot and ignores wall-clock changes,
                    // so later comparisons against this stamp are not thrown off by clock
                    // adjustments.
                    radioService.lastReconnectAttemptTime = SystemClock.elapsedRealtime()
                    val runnable = radioService.reconnectTask
                    if (runnable != null) {
                        // Removes any queued reconnectTask from the handler so it cannot start a
                        // second playStream after this one.
                        radioService.handler.removeCallbacks(runnable)
                    }
                    val streamUrl = radioService.currentStreamUrl
                    if (streamUrl != null) {
                        var stationName = radioService.currentStationName
                        if (stationName == null) {
                            stationName = ""
                        }
                        radioService.playStream(streamUrl, stationName, radioService.currentProxyHost, radioService.currentProxyPort, radioService.currentProxyType, radioService.currentProxyUsername, radioService.currentProxyPassword, radioService.currentProxyAuthType, radioService.currentCoverArtUri, radioService.currentStationId, radioService.currentCustomHeaders)
                    }
                }
                return
            }
        }
    }
}
