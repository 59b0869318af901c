/*
 * One click listener serves several player-screen buttons, and the integer action given at
 * construction selects what onClick does. Play/pause and recording send action-string Intents to
 * RadioService and update the fragment's view model at once, without waiting on the service. Like
 * toggling and station resolution run as coroutine blocks on Dispatchers.IO in the fragment's
 * lifecycleScope. The equalizer branch opens a bottom sheet, the mute branch swaps the volume with
 * a value saved on the fragment, and any other action moves MainActivity's pager to page 0.
 */
package app.ui2

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.opensource.i2pradio.MainActivity
import com.opensource.i2pradio.R
import com.opensource.i2pradio.RadioService
import app.audio.EqualizerManager
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * action selects the branch in onClick: 0 play/pause, 1 recording, 2 like, 3 info, 4 equalizer, 5
 * mute; any other value returns the pager to page 0.
 */
class PlayerClickListener(
    private val fragment: PlayerFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                // The press animation runs on every click, whatever happens to playback;
                // AnimationRunnable with code 3 runs after the 80 ms shrink ends.
                fragment.playPauseButton.animate()
                    .scaleX(0.85f).scaleY(0.85f)
                    .setDuration(80)
                    .setInterpolator(DecelerateInterpolator())
                    .withEndAction(AnimationRunnable(fragment, 3)).start()
                // A null playing value counts as not playing, so the click goes on to try starting
                // playback.
                val isPlaying = fragment.viewModel.playing.value ?: false
                val station = fragment.viewModel.getCurrentStation()

                // When playing, only PAUSE is sent; when not playing and there is no current
                // station, the click does nothing beyond the animation.
                if (isPlaying) {
                    val intent = Intent(fragment.requireContext(), RadioService::class.java).apply {
                        this.action = "com.opensource.i2pradio.PAUSE"
                    }
                    fragment.requireContext().startService(intent)
                    // The view model is marked not playing as soon as the PAUSE intent is sent.
                    fragment.viewModel.setPlaying(false)
                } else if (station != null) {
                    val proxyType = station.getProxyTypeEnum()
                    val playIntent = Intent(fragment.requireContext(), RadioService::class.java).apply {
                        this.action = "com.opensource.i2pradio.PLAY"
                        putExtra("stream_url", station.streamUrl)
                        putExtra("station_name", station.name)
                        // With useProxy off, the host is sent as an empty string, while the port
                        // and type extras are still sent unchanged.
                        putExtra("proxy_host", if (station.useProxy) station.proxyHost else "")
                        putExtra("proxy_port", station.proxyPort)
                        putExtra("proxy_type", proxyType.name)
                        putExtra("cover_art_uri", station.coverArtUri)
                        putExtra("hls_hint", station.hlsHint)
                        putExtra("codec_hint", station.codecHint)
                        putExtra("station_id", station.id)
                    }
                    // PLAY goes through startForegroundService, while PAUSE uses plain
                    // startService; the view model is marked buffering here, not playing.
                    ContextCompat.startForegroundService(fragment.requireContext(), playIntent)
                    fragment.viewModel.setBuffering(true)
                }
            }

            1 -> {
                // A null recording state counts as not recording, so the click tries to start a
                // recording.
                val isRecording = fragment.viewModel.recordingState.value?.isRecording ?: false
                val prefs = fragment.requireContext().getSharedPreferences(
                    "DeutsiaRadioPrefs",
                    Context.MODE_PRIVATE
                )
                val toastsDisabled =
                    prefs.getBoolean("toast_messages_disabled", false)

                if (isRecording) {
                    fragment.viewModel.stopRecording()
                    if (!toastsDisabled) Toast.makeText(
                        fragment.requireContext(),
                        fragment.getString(R.string.toast_recording_stopped),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val viewModel = fragment.viewModel
                    val station =
                        viewModel.selectedStation.value
                    // Without a selected station, an optional toast is shown and onClick returns
                    // before any recording state is set or intent sent.
                    if (station == null) {
                        if (!toastsDisabled) {
                            Toast.makeText(
                                fragment.requireContext(),
                                fragment.getString(R.string.toast_no_station),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        return
                    }
                    // Mark the recording as started, then ask the service to record the station
                    viewModel.recordingState.value =
                        RecordingState(System.currentTimeMillis(), true)
                    // This intent is built and started with the view model's appContext rather
                    // than the fragment's context, and carries only the station name.
                    val recordIntent = Intent(viewModel.appContext, RadioService::class.java).apply {
                        this.action = "com.opensource.i2pradio.START_RECORDING"
                        putExtra("station_name", station.name)
                    }
                    viewModel.appContext.startService(recordIntent)
                    if (!toastsDisabled) Toast.makeText(
                        fragment.requireContext(),
                        fragment.getString(R.string.toast_recording_started),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            2 -> {
                val station = fragment.viewModel.getCurrentStation()
                if (station != null) {
                    // With no current station the like button does nothing; otherwise the toggle
                    // runs off the main thread.
                    fragment.lifecycleScope.launch(
                        Dispatchers.IO,
                        block = PlayerLikeToggleCoroutine(station, fragment, null)
                    )
                }
            }

            3 -> {
                val station = fragment.viewModel.getCurrentStation()
                if (station != null) {
                    // infoButton may be null, so the animation chain is null-safe; station
                    // resolution starts on IO at once rather than after the animation ends.
                    fragment.infoButton?.animate()
                        ?.scaleX(0.85f)
                        ?.scaleY(0.85f)
                        ?.setDuration(80)
                        ?.setInterpolator(DecelerateInterpolator())
                        ?.withEndAction(AnimationRunnable(fragment, 1))
                        ?.start()
                    fragment.lifecycleScope.launch(
                        Dispatchers.IO,
                        block = ResolveStationCoroutine(station, fragment, null)
                    )
                }
            }

            4 -> {
                val service = fragment.radioService
                var equalizer = service?.equalizer
                // A missing service or player yields session id 0, which routes to the standalone
                // branch below.
                val sessionId = service?.player?.audioSessionId ?: 0
                // Bind to the live audio session when possible, otherwise use a standalone equalizer
                if (equalizer != null && sessionId > 0) {
                    if (!equalizer.isActive) {
                        // An equalizer that is already active is left as is; if binding to the
                        // session fails, it is activated on its own instead.
                        if (!equalizer.bindSession(sessionId)) equalizer.activate()
                    }
                } else {
                    // A new EqualizerManager is made only when the service has none, and it is
                    // held only in this local variable and the sheet.
                    if (equalizer == null) equalizer = EqualizerManager(fragment.requireContext())
                    if (!equalizer.isActive) equalizer.activate()
                }
                val sheet = EqualizerFragment(equalizer)
                sheet.show(fragment.childFragmentManager, "EqualizerBottomSheet")
            }

            5 -> {
                // With no service or player, current is 1, so a first tap still saves 1 and marks
                // the fragment muted.
                val current = fragment.radioService?.player?.volume ?: 1f
                // Example: unmuted at volume 0.6 saves 0.6 and sets 0. The next tap restores 0.6;
                // a saved volume of 0 restores 1 instead.
                if (!fragment.muted && current != 0f) {
                    fragment.savedVolume = current
                    fragment.radioService?.setVolume(0f)
                    fragment.muted = true
                } else {
                    val restore = if (fragment.savedVolume > 0f) fragment.savedVolume else 1f
                    fragment.radioService?.setVolume(restore)
                    fragment.muted = false
                }
                // The icon is refreshed after either branch, from the fragment's updated state.
                fragment.updateVolumeIcon()
            }

            else -> {
                (fragment.activity as? MainActivity)?.viewPager?.setCurrentItem(0)
            }
        }
    }
}
