/*
 * Receives broadcasts from the playback service, Orbot and the system, and routes each one to a
 * single handler chosen by the `actionType` fixed at construction. That handler casts `target` to
 * the type it expects: `MainActivity`, `RadioService`, an optional callback, or one of several
 * fragments. A mismatched `target` throws `ClassCastException` the first time a broadcast arrives.
 * The service-event handlers read intent extras, pick defaults for any that are missing, then push
 * the results into view models, views, toasts or the shared `TorManager` state.
 */
package app.controllers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import coil.Coil
import coil.request.ImageRequest
import com.opensource.i2pradio.MainActivity
import com.opensource.i2pradio.R
import com.opensource.i2pradio.RadioService
import app.discovery.RegistryOnlyFragment
import app.discovery.DiscoveryFragment
import app.image.load
import app.image.loadWithPlaceholder
import kotlinx.coroutines.launch
import app.data.radio.ProxyType
import app.tor.TorManager
import app.tor.TorState
import app.ui2.FavoritesFragment
import app.ui2.PlayerFragment
import app.ui2.getCurrentStation
import app.ui2.PlayerUiUpdater
import app.ui2.RecordingState

/**
 * BroadcastReceiver for radio service events.
 * Dispatches actions to different handlers based on [actionType]; [target] is the
 * object the selected handler works on.
 */
class RadioBroadcastReceiver(
    val actionType: Int,
    val target: Any?
) : BroadcastReceiver() {

    /**
     * The outer `when` picks the handler from `actionType`, and each handler then matches
     * `intent.action` against its own strings. Actions a handler does not list are dropped
     * silently, so one receiver instance can be registered for many actions and ignore the rest.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // The safe call makes `action` null when the intent is null. Branches that compare
        // `action` to a constant then simply fail to match instead of needing a separate null
        // check.
        val action = intent?.action
        when (actionType) {
            // MainActivity: playback, station, error and proxy events
            0 -> {
                // Branch 0 reads extras from every action it handles, so it needs both the intent
                // and its action.
                if (intent == null || action == null) return
                // This branch requires `target` to be a `MainActivity`; any other object, or null,
                // throws here.
                val activity = target as MainActivity
                when (action) {
                    "com.opensource.i2pradio.STREAM_ERROR" -> {
                        // A null context ends the handling before any message is built, even
                        // though the message text comes from the activity.
                        context ?: return
                        // A missing error type is null, so it falls to the generic stream-failed
                        // message and to the preference check below.
                        val errorType = intent.getStringExtra("stream_error_type")
                        val errorMessage = when (errorType) {
                            "tor_not_connected" -> activity.getString(R.string.error_tor_not_connected)
                            "i2p_not_connected" -> activity.getString(R.string.error_i2p_not_connected)
                            "custom_proxy_not_configured" -> activity.getString(R.string.error_custom_proxy_not_configured)
                            "stream_failed" -> activity.getString(R.string.error_stream_failed)
                            "max_retries" -> activity.getString(R.string.error_max_retries)
                            "station_gone" -> activity.getString(R.string.error_station_vanished)
                            "station_auth_required" -> activity.getString(R.string.error_station_auth_required)
                            "station_geoblocked" -> activity.getString(R.string.error_station_geoblocked)
                            "playlist_unreadable" -> activity.getString(R.string.error_playlist_unreadable)
                            "unsupported_codec" -> {
                                // "This" fills the codec placeholder in the format string when the
                                // service sent no codec name.
                                val codecName = intent.getStringExtra("unsupported_codec_name") ?: "This"
                                activity.getString(R.string.error_unsupported_codec, codecName)
                            }
                            else -> activity.getString(R.string.error_stream_failed)
                        }
                        // Proxy errors are shown even when toast messages are disabled
                        val shouldShowError = when (errorType) {
                            "tor_not_connected",
                            "i2p_not_connected",
                            "custom_proxy_not_configured" -> true
                            else -> {
                                // The preference is read on every error, so toggling it takes
                                // effect on the next broadcast without re-registering the
                                // receiver.
                                val prefs = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                                !prefs.getBoolean("toast_messages_disabled", false)
                            }
                        }
                        // Both gates must pass. Proxy errors bypass only the user preference; they
                        // are still filtered by `MainActivity.shouldShowErrorToast` with the same
                        // error type.
                        if (shouldShowError && MainActivity.shouldShowErrorToast(errorType)) {
                            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
                        }
                    }
                    "com.opensource.i2pradio.PROXY_MODE_CHANGED" -> activity.onProxyModeChanged()
                    "com.opensource.i2pradio.CURRENT_STATION_CHANGED" -> {
                        // A missing extra gives -1, and the `> 0` check rejects that as well as an
                        // id of zero.
                        val stationId = intent.getLongExtra("station_id", -1L)
                        val viewModel = activity.viewModel
                        if (stationId > 0L) {
                            // The check uses a snapshot of the selected station. With current id
                            // 7, a broadcast for 7 does nothing, while a broadcast for 9 starts a
                            // load.
                            val current = viewModel.selectedStation.value
                            // Only load the station when it is not already the current one
                            if (current == null || current.id != stationId) {
                                // Loading runs asynchronously in the view model's scope, so
                                // `selectedStation` is not updated yet when this returns. Two
                                // quick broadcasts for the same new id can both pass the check
                                // above.
                                viewModel.viewModelScope.launch {
                                    viewModel.loadStation(stationId)
                                }
                            }
                        }
                    }
                    "com.opensource.i2pradio.COVER_ART_CHANGED" -> {
                        val coverArtUri = intent.getStringExtra("cover_art_uri")
                        val stationId = intent.getLongExtra("station_id", -1L)
                        // Both values are passed on unchanged, including a null URI or the -1 id
                        // when those extras are missing.
                        activity.viewModel.updateCoverArt(coverArtUri, stationId)
                    }
                    "com.opensource.i2pradio.PLAYBACK_STATE_CHANGED" -> {
                        val isPlaying = intent.getBooleanExtra("is_playing", false)
                        val isBuffering = intent.getBooleanExtra("is_buffering", false)
                        // Both extras default to false, so a broadcast without them sets the view
                        // model to not buffering and not playing.
                        activity.viewModel.setBuffering(isBuffering)
                        activity.viewModel.setPlaying(isPlaying)
                    }
                    "com.opensource.i2pradio.LIKE_STATE_CHANGED" -> {
                        val isLiked = intent.getBooleanExtra("is_liked", false)
                        val stationId = intent.getLongExtra("station_id", -1L)
                        val radioBrowserUuid = intent.getStringExtra("radio_browser_uuid")
                        val currentStation = activity.viewModel.currentStation
                        // When the broadcast carries a non-empty UUID, only the UUID is compared.
                        // So broadcast "abc" never matches a current station whose UUID is null.
                        // Without a current station, both comparisons are false.
                        val matches = if (!radioBrowserUuid.isNullOrEmpty()) {
                            currentStation?.radioBrowserUuid == radioBrowserUuid
                        } else {
                            currentStation?.id == stationId
                        }
                        if (matches) {
                            // The view model and the mini player are both updated here, so the
                            // mini player changes without waiting on an observer.
                            activity.viewModel.setStationLiked(isLiked)
                            activity.miniPlayerView.setLiked(isLiked)
                        }
                    }
                    "com.opensource.i2pradio.SLEEP_TIMER_STATE_CHANGED" -> {
                        // A missing extra starts a countdown of 0 ms. When there is no status
                        // view, the safe call skips this step.
                        val remainingMs = intent.getLongExtra("sleep_timer_remaining_ms", 0L)
                        activity.sleepTimerStatusView?.startCountdown(remainingMs)
                    }
                }
            }

            // RadioService: pause when audio output becomes noisy (e.g. headphones unplugged)
            1 -> {
                // This handler reacts only to the noisy-audio action; anything else registered
                // with it is ignored.
                if (action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                    val service = target as RadioService
                    val player = service.player
                    // Pausing happens only while the player reports it is playing, so a paused or
                    // absent player is left untouched.
                    if (player != null && player.isPlaying) {
                        service.pausePlayback()
                    }
                }
            }

            // Orbot status broadcasts
            2 -> {
                // Only the status action is handled, and an unknown or missing status string
                // matches no case and changes nothing.
                if (intent != null && action == "org.torproject.android.intent.action.STATUS") {
                    val status = intent.getStringExtra("org.torproject.android.intent.extra.STATUS")
                    when (status) {
                        "ON" -> {
                            // These defaults apply only when Orbot omits the host or port extras.
                            val socksProxyHost = intent.getStringExtra("org.torproject.android.intent.extra.SOCKS_PROXY_HOST") ?: "127.0.0.1"
                            // Host and port are written before the state is set to `CONNECTED`.
                            // Anything reacting to that state therefore already sees the new proxy
                            // address.
                            TorManager.socksHost = socksProxyHost
                            TorManager.socksPort = intent.getIntExtra("org.torproject.android.intent.extra.SOCKS_PROXY_PORT", 9050)
                            // The HTTP proxy port is read but not used
                            intent.getIntExtra("org.torproject.android.intent.extra.HTTP_PROXY_PORT", 8118)
                            TorManager.setState(TorState.CONNECTED)
                            // Here `target` is an optional callback. It is invoked with true only
                            // for "ON"; the other statuses never call it, and a null target is
                            // allowed.
                            @Suppress("UNCHECKED_CAST")
                            val callback = target as ((Boolean) -> Unit)?
                            callback?.invoke(true)
                        }
                        "STARTING" -> {
                            // Only the shared Tor state moves to `STARTING`; host and port keep
                            // their previous values.
                            TorManager.setState(TorState.STARTING)
                        }
                        "OFF" -> {
                            // The port is reset to -1 before `STOPPED` is published, while the
                            // host keeps its last value.
                            TorManager.socksPort = -1
                            TorManager.setState(TorState.STOPPED)
                        }
                        // No state change while Tor is stopping
                        "STOPPING" -> Unit
                    }
                }
            }

            // Favorites list: refresh on like changes
            4 -> {
                // Any other action is ignored, and a null action never matches.
                if (action == "com.opensource.i2pradio.LIKE_STATE_CHANGED") {
                    val fragment = target as FavoritesFragment
                    // The whole list is rebound on every like change, because the broadcast is not
                    // used to find the affected row.
                    fragment.adapter.notifyDataSetChanged()
                }
            }

            // Player screen
            5 -> {
                // Every player action reads extras, so a null intent or action ends handling here.
                if (intent == null || action == null) return
                // This branch requires `target` to be a `PlayerFragment`.
                val fragment = target as PlayerFragment
                when (action) {
                    "com.opensource.i2pradio.PLAYBACK_TIME_UPDATE" -> {
                        val elapsedMs = intent.getLongExtra("playback_elapsed_ms", 0L)
                        val bufferedMs = intent.getLongExtra("buffered_position_ms", 0L)
                        val positionMs = intent.getLongExtra("current_position_ms", 0L)
                        // Worked example: 3,725,000 ms gives 3725 s, hours 1, minutes (3725 %
                        // 3600) / 60 = 2 and seconds 5, shown as "1:02:05". With 125,000 ms it
                        // shows "02:05". `%` and `/` evaluate left to right.
                        val totalSeconds = elapsedMs / 1000
                        val hours = totalSeconds / 3600
                        val minutes = totalSeconds % 3600 / 60
                        val seconds = totalSeconds % 60
                        val elapsedText = if (hours > 0L) {
                            String.format("%d:%02d:%02d", hours, minutes, seconds)
                        } else {
                            String.format("%02d:%02d", minutes, seconds)
                        }
                        fragment.elapsedTimeText?.text = elapsedText
                        // Buffer ahead of the playback position, as a percentage of 15 seconds
                        val bufferSize = bufferedMs - positionMs
                        val progress = (bufferSize.coerceIn(0L, 15000L) * 100 / 15000L).toInt()
                        // Both views are nullable, so the update is skipped while they are absent.
                        fragment.bufferProgressIndicator?.setProgressCompat(progress, true)
                    }
                    "com.opensource.i2pradio.PLAYBACK_STATE_CHANGED" -> {
                        val isPlaying = intent.getBooleanExtra("is_playing", false)
                        val isBuffering = intent.getBooleanExtra("is_buffering", false)
                        fragment.updateBufferingUi(isBuffering)
                        // `setPlaying` is called only when the broadcast differs from the current
                        // value, so repeated identical broadcasts leave the view model alone.
                        if (isPlaying != fragment.viewModel.playing.value) {
                            fragment.viewModel.setPlaying(isPlaying)
                        }
                        // The loading overlay follows the buffering flag and is hidden as soon as
                        // a broadcast reports no buffering.
                        fragment.setLoadingOverlayVisible(isBuffering)
                    }
                    "com.opensource.i2pradio.STREAM_INFO_CHANGED" -> {
                        // A missing bitrate is passed as 0 and a missing codec as "Unknown".
                        fragment.updateStreamInfo(
                            intent.getIntExtra("bitrate", 0),
                            intent.getStringExtra("codec") ?: "Unknown"
                        )
                    }
                    "com.opensource.i2pradio.METADATA_CHANGED" -> {
                        val artist = intent.getStringExtra("artist")
                        val title = intent.getStringExtra("title")
                        val metadata = intent.getStringExtra("metadata")
                        // Raw artist and title are stored even when null or blank, replacing the
                        // previous values.
                        fragment.currentArtist = artist
                        fragment.currentTitle = title
                        // Both artist and title must be non-blank to be joined with a dash;
                        // otherwise the raw metadata is used. For example, artist "A", blank title
                        // and metadata "X" give "X".
                        val displayText = when {
                            !artist.isNullOrBlank() && !title.isNullOrBlank() -> "$artist \u2014 $title"
                            !metadata.isNullOrBlank() -> metadata
                            else -> null
                        }
                        // When nothing usable arrives, the previous text and visibility are kept;
                        // the view is never hidden here.
                        if (!displayText.isNullOrBlank()) {
                            fragment.metadataText.text = displayText
                            fragment.metadataText.visibility = View.VISIBLE
                        }
                    }
                    "com.opensource.i2pradio.STREAM_ERROR" -> {
                        // This repeats the activity's error handling with the same gates. The
                        // strings come from the fragment, and `Fragment.getString` throws when the
                        // fragment is not attached.
                        context ?: return
                        val errorType = intent.getStringExtra("stream_error_type")
                        val errorMessage = when (errorType) {
                            "tor_not_connected" -> fragment.getString(R.string.error_tor_not_connected)
                            "i2p_not_connected" -> fragment.getString(R.string.error_i2p_not_connected)
                            "custom_proxy_not_configured" -> fragment.getString(R.string.error_custom_proxy_not_configured)
                            "stream_failed" -> fragment.getString(R.string.error_stream_failed)
                            "max_retries" -> fragment.getString(R.string.error_max_retries)
                            "station_gone" -> fragment.getString(R.string.error_station_vanished)
                            "station_auth_required" -> fragment.getString(R.string.error_station_auth_required)
                            "station_geoblocked" -> fragment.getString(R.string.error_station_geoblocked)
                            "playlist_unreadable" -> fragment.getString(R.string.error_playlist_unreadable)
                            "unsupported_codec" -> {
                                val codecName = intent.getStringExtra("unsupported_codec_name") ?: "This"
                                fragment.getString(R.string.error_unsupported_codec, codecName)
                            }
                            else -> fragment.getString(R.string.error_stream_failed)
                        }
                        // Proxy errors are shown even when toast messages are disabled
                        val shouldShowError = when (errorType) {
                            "tor_not_connected",
                            "i2p_not_connected",
                            "custom_proxy_not_configured" -> true
                            else -> {
                                val prefs = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                                !prefs.getBoolean("toast_messages_disabled", false)
                            }
                        }
                        if (shouldShowError && MainActivity.shouldShowErrorToast(errorType)) {
                            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
                        }
                    }
                    "com.opensource.i2pradio.RECORDING_COMPLETE" -> {
                        // A missing path gives an empty file name. Size is integer-divided into
                        // KB, so 1,536,000 bytes shows as 1500.
                        val filePath = intent.getStringExtra("file_path") ?: ""
                        val fileSizeKb = intent.getLongExtra("file_size", 0) / 1024
                        val fileName = filePath.substringAfterLast('/')
                        // A null context or the disable preference suppresses only the toast;
                        // nothing else happens for this action.
                        if (context != null && !context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                                .getBoolean("toast_messages_disabled", false)) {
                            Toast.makeText(context, fragment.getString(R.string.recording_saved, fileName, fileSizeKb), Toast.LENGTH_LONG).show()
                        }
                    }
                    "com.opensource.i2pradio.RECORDING_ERROR" -> {
                        val errorMessage = intent.getStringExtra("error_message")
                            ?: fragment.getString(R.string.error_recording_failed)
                        // The recording state is reset before the toast check, so the UI leaves
                        // recording even when toasts are disabled.
                        fragment.viewModel.recordingState.value = RecordingState(0, false)
                        if (context != null && !context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                                .getBoolean("toast_messages_disabled", false)) {
                            Toast.makeText(context, fragment.getString(R.string.recording_failed, errorMessage), Toast.LENGTH_LONG).show()
                        }
                    }
                    "com.opensource.i2pradio.COVER_ART_CHANGED" -> {
                        val coverArtUri = intent.getStringExtra("cover_art_uri")
                        val stationId = intent.getLongExtra("station_id", -1L)
                        // `requireContext` throws when the fragment is detached. The placeholder
                        // branch below runs for a null URI or when the cover-art preference is on.
                        if (coverArtUri != null && !fragment.requireContext()
                                .getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                                .getBoolean("disable_cover_art", false)) {
                            fragment.coverArt.scaleType = ImageView.ScaleType.FIT_CENTER
                            // Only a selected station with a Tor or I2P proxy type uses the
                            // placeholder loader; no selected station counts as false.
                            val isTorOrI2p = fragment.viewModel.selectedStation.value?.let { station ->
                                val proxyType = station.getProxyTypeEnum()
                                proxyType == ProxyType.TOR || proxyType == ProxyType.I2P
                            } ?: false
                            // The same updater is passed to both load paths, so either path
                            // reports to the fragment in the same way.
                            val callback = PlayerUiUpdater(fragment, 3)
                            if (isTorOrI2p) {
                                fragment.coverArt.loadWithPlaceholder(coverArtUri, callback = callback)
                            } else {
                                fragment.coverArt.load(coverArtUri, callback = callback)
                            }
                        } else {
                            // No cover art or cover art disabled: show the placeholder
                            fragment.coverArt.scaleType = ImageView.ScaleType.FIT_CENTER
                            val coverArt = fragment.coverArt
                            // The placeholder drawable is loaded through Coil's shared loader. The
                            // request is enqueued, so the image appears asynchronously.
                            val imageLoader = Coil.imageLoader(coverArt.context)
                            val request = ImageRequest.Builder(coverArt.context)
                                .data(R.drawable.ic_nav_radio)
                                .target(coverArt)
                                .crossfade(true)
                                .build()
                            imageLoader.enqueue(request)
                        }
                        // The view model is updated in both branches, including with a null URI,
                        // even when the image was replaced by the placeholder.
                        fragment.viewModel.updateCoverArt(coverArtUri, stationId)
                    }
                    "com.opensource.i2pradio.LIKE_STATE_CHANGED" -> {
                        val isLiked = intent.getBooleanExtra("is_liked", false)
                        val stationId = intent.getLongExtra("station_id", -1L)
                        val radioBrowserUuid = intent.getStringExtra("radio_browser_uuid")
                        // Without a current station the broadcast is ignored.
                        val currentStation = fragment.viewModel.getCurrentStation()
                        if (currentStation != null) {
                            val stationUuid = currentStation.radioBrowserUuid
                            // Compare by UUID when both sides have one, otherwise by id
                            val matches = if (!radioBrowserUuid.isNullOrEmpty() && !stationUuid.isNullOrEmpty()) {
                                stationUuid == radioBrowserUuid
                            } else {
                                currentStation.id == stationId
                            }
                            // The like button is touched only after the fragment reports its view
                            // ready.
                            if (matches && fragment.viewReady) {
                                fragment.updateLikeButton(isLiked)
                            }
                        }
                    }
                }
            }

            // Branch 6 requires a `RegistryOnlyFragment` target.
            6 -> {
                if (action == "com.opensource.i2pradio.LIKE_STATE_CHANGED") {
                    val fragment = target as RegistryOnlyFragment
                    // The collection is refreshed before the reload, so the reload reads the
                    // refreshed collection.
                    fragment.collection.refresh()
                    fragment.reloadData()
                }
            }

            else -> {
                // Every `actionType` not listed above, such as 3, lands here and requires a
                // `DiscoveryFragment` target.
                if (action == "com.opensource.i2pradio.LIKE_STATE_CHANGED") {
                    val fragment = target as DiscoveryFragment
                    // As in branch 6, the collection is refreshed and then the data is reloaded.
                    fragment.collection.refresh()
                    fragment.reloadData()
                }
            }
        }
    }
}
