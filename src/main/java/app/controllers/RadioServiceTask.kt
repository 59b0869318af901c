package app.controllers

import android.content.Intent
import android.os.SystemClock
import com.opensource.i2pradio.RadioService

// Runs the deferred service operation selected by action.
class RadioServiceTask(val service: RadioService, val action: Int) : Runnable {

    override fun run() {
        val radioService = this.service
        when (this.action) {
            0 -> {
                RadioService.runPendingTask(radioService)
                return
            }
            1 -> {
                // A live stream is restarted from its stored URL and proxy settings instead of
                // resuming the player, because action 3 stops rather than pauses a live player.
                // With no stored URL nothing happens; a null station name is passed as an empty
                // string.
                if (radioService.isLiveStream) {
                    val str = radioService.currentStreamUrl
                    if (str != null) {
                        var str2 = radioService.currentStationName
                        if (str2 == null) {
                            str2 = ""
                        }
                        radioService.playStream(str, str2, radioService.currentProxyHost, radioService.currentProxyPort, radioService.currentProxyType, radioService.currentProxyUsername, radioService.currentProxyPassword, radioService.currentProxyAuthType, radioService.currentCoverArtUri, radioService.currentStationId, radioService.currentCustomHeaders)
                    }
                } else {
                    val player = radioService.player
                    if (player != null) {
                        player.play()
                    }
                    radioService.updatePlaybackState(3)
                    radioService.broadcastPlaybackState(false, true)
                }
                return
            }
            2 -> {
                radioService.runScheduledUpdate()
                return
            }
            3 -> {
                val player3 = radioService.player
                // Only pause when something is playing, buffering or ready.
                if (player3 != null && (player3.isPlaying || player3.playbackState == 2 || player3.playbackState == 3)) {
                    // Nothing here runs when the player is absent or idle, so a repeated pause
                    // leaves the state and notification untouched.
                    radioService.wasPlayingBeforePause = true
                    if (radioService.isLiveStream) {
                        player3.stop()
                    } else {
                        player3.pause()
                    }
                    radioService.updatePlaybackState(2)
                    radioService.broadcastPlaybackState(false, false)
                    val string = radioService.getString(2131821087)
                    // Foreground id 1 is also used by action 10, so each call replaces the same
                    // notification instead of adding another.
                    radioService.startForeground(1, radioService.buildNotification(string))
                }
                return
            }
            4 -> {
                val string6 = radioService.getString(2131821123)
                // The message is shown before handleStreamError runs; actions 4 to 9 and 14 to 17
                // all keep this order, several reusing the same string.
                radioService.showStatusMessage(string6)
                radioService.handleStreamError()
                return
            }
            5 -> {
                val string7 = radioService.getString(2131821122)
                radioService.showStatusMessage(string7)
                radioService.handleStreamError()
                return
            }
            6 -> {
                val string8 = radioService.getString(2131821120)
                radioService.showStatusMessage(string8)
                radioService.handleStreamError()
                return
            }
            7 -> {
                val string9 = radioService.getString(2131821121)
                radioService.showStatusMessage(string9)
                radioService.handleStreamError()
                return
            }
            8 -> {
                val string10 = radioService.getString(2131821120)
                radioService.showStatusMessage(string10)
                radioService.handleStreamError()
                return
            }
            9 -> {
                val string11 = radioService.getString(2131821121)
                radioService.showStatusMessage(string11)
                radioService.handleStreamError()
                return
            }
            10 -> {
                val player7 = radioService.player
                if (player7 != null && player7.isPlaying) {
                    val string12 = radioService.getString(2131821089)
                    radioService.startForeground(1, radioService.buildNotification(string12))
                }
                return
            }
            11 -> {
                // Actions 11 to 13 only show a message and leave playback alone; 11 and 12 are
                // identical.
                val string13 = radioService.getString(2131821128)
                radioService.showStatusMessage(string13)
                return
            }
            12 -> {
                val string14 = radioService.getString(2131821128)
                radioService.showStatusMessage(string14)
                return
            }
            13 -> {
                val string15 = radioService.getString(2131821131)
                radioService.showStatusMessage(string15)
                return
            }
            14 -> {
                val string16 = radioService.getString(2131821125)
                radioService.showStatusMessage(string16)
                radioService.handleStreamError()
                return
            }
            15 -> {
                val string17 = radioService.getString(2131821124)
                radioService.showStatusMessage(string17)
                radioService.handleStreamError()
                return
            }
            16 -> {
                val string18 = radioService.getString(2131821123)
                radioService.showStatusMessage(string18)
                radioService.handleStreamError()
                return
            }
            17 -> {
                val string19 = radioService.getString(2131821131)
                radioService.showStatusMessage(string19)
                radioService.handleStreamError()
                return
            }
            18 -> {
                // Unlike action 1, this restarts from the stored URL whether or not the stream is
                // live.
                val str3 = radioService.currentStreamUrl
                if (str3 != null) {
                    var str4 = radioService.currentStationName
                    if (str4 == null) {
                        str4 = ""
                    }
                    radioService.playStream(str3, str4, radioService.currentProxyHost, radioService.currentProxyPort, radioService.currentProxyType, radioService.currentProxyUsername, radioService.currentProxyPassword, radioService.currentProxyAuthType, radioService.currentCoverArtUri, radioService.currentStationId, radioService.currentCustomHeaders)
                }
                return
            }
            19 -> {
                // Sleep timer expired: clear it and stop the service.
                radioService.sleepTimerTask = null
                radioService.sleepTimerEndTime = 0L
                // Zeroing the stored minutes keeps the saved setting in line with the cleared
                // timer; apply() writes asynchronously.
                radioService.getSharedPreferences("DeutsiaRadioPrefs", 0).edit().putInt("sleep_timer_minutes", 0).apply()
                radioService.onSleepTimerCleared()
                val intent = Intent(radioService, RadioService::class.java)
                // Stopping goes through a STOP intent sent to the service itself rather than a
                // direct call.
                intent.setAction("com.opensource.i2pradio.STOP")
                radioService.startService(intent)
                return
            }
            20 -> {
                val mediaSession = radioService.mediaSession
                // Does nothing when no media session exists.
                if (mediaSession != null) {
                    mediaSession.isActive = false
                }
                return
            }
            else -> {
                val radioService2 = radioService
                // Reconnects only when the preference is on (it counts as on when unset), an
                // attempt time has been recorded and a URL is stored; a zero timestamp skips the
                // attempt.
                if (!radioService2.getSharedPreferences("DeutsiaRadioPrefs", 0).getBoolean("auto_reconnect_enabled", true) || radioService2.lastReconnectAttemptTime == 0L || radioService2.currentStreamUrl == null) {
                    return
                }
                val player17 = radioService2.player
                // A player that is already playing needs no reconnect.
                if (player17 == null || !player17.isPlaying) {
                    // elapsedRealtime is monotonic and keeps counting through deep sleep, so
                    // wall-clock changes don't distort the timestamp.
                    radioService2.lastReconnectAttemptTime = SystemClock.elapsedRealtime()
                    val runnable = radioService2.reconnectTask
                    if (runnable != null) {
                        // Removing the pending reconnect task keeps it from firing a second
                        // restart on top of this one.
                        radioService2.handler.removeCallbacks(runnable)
                    }
                    val str5 = radioService2.currentStreamUrl
                    if (str5 != null) {
                        var str6 = radioService2.currentStationName
                        if (str6 == null) {
                            str6 = ""
                        }
                        radioService2.playStream(str5, str6, radioService2.currentProxyHost, radioService2.currentProxyPort, radioService2.currentProxyType, radioService2.currentProxyUsername, radioService2.currentProxyPassword, radioService2.currentProxyAuthType, radioService2.currentCoverArtUri, radioService2.currentStationId, radioService2.currentCustomHeaders)
                    }
                }
                return
            }
        }
    }
}
