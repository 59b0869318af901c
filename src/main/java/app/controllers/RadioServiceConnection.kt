package app.controllers

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import android.view.View
import androidx.media3.common.Player
import app.ui2.NowPlayingFragment
import app.ui2.playingFlagView
import app.ui2.setPlayingFlag
import app.ui2.setRecordingFlag
import settings.SettingsFragment
import com.opensource.i2pradio.MainActivity
import com.opensource.i2pradio.data.RadioStation
import org.json.JSONObject

/** One connection type shared by several owners; [kind] tells which owner [target] is. */
class RadioServiceConnection(val kind: Int, val target: Any) : ServiceConnection {
    /**
     * The cast of target follows kind: 0 is MainActivity, 1 NowPlayingFragment, 2 SettingsFragment,
     * and a mismatched pair throws ClassCastException.
     */
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        when (kind) {
            0 -> {
                val a = target as MainActivity
                // The binder is cast straight to ServiceBinder.
                val binder = service as ServiceBinder
                val radioService = binder.service
                a.radioService = radioService
                // The bound flag is set even when binder.service is null. State sync below runs
                // only with a live service.
                a.serviceBound = true
                if (radioService != null) {
                    val player = radioService.player
                    // Both flags read false while the service has no player.
                    a.viewModel.setPlaying(player != null && player.isPlaying)
                    a.viewModel.setBuffering(player != null && player.playbackState == Player.STATE_BUFFERING)
                    a.sleepTimerStatusView?.startCountdown(radioService.getSleepTimerRemainingMillis())
                    // The last station is restored from preferences only when the view model has
                    // none, so a station already chosen is never replaced.
                    if (a.viewModel.currentStation == null) {
                        val json = a.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getString("current_station_json", null)
                        var station: RadioStation? = null
                        if (json != null) {
                            // Any missing key or wrong type makes a get call throw, and then the
                            // whole restore is dropped and logged. Only hlsHint and codecHint fall
                            // back to defaults.
                            station = try {
                                val obj = JSONObject(json)
                                // Empty strings for coverArtUri and radioBrowserUuid map back to
                                // null.
                                RadioStation(
                                    obj.getLong("id"),
                                    obj.getString("name"),
                                    obj.getString("streamUrl"),
                                    obj.getString("proxyHost"),
                                    obj.getInt("proxyPort"),
                                    obj.getBoolean("useProxy"),
                                    obj.getString("proxyType"),
                                    obj.getString("genre"),
                                    obj.getString("coverArtUri").ifEmpty { null },
                                    obj.getBoolean("isPreset"),
                                    obj.getLong("addedTimestamp"),
                                    obj.getBoolean("isLiked"),
                                    obj.getLong("lastPlayedAt"),
                                    source = obj.getString("source"),
                                    radioBrowserUuid = obj.getString("radioBrowserUuid").ifEmpty { null },
                                    lastVerified = obj.getLong("lastVerified"),
                                    cachedAt = obj.getLong("cachedAt"),
                                    bitrate = obj.getInt("bitrate"),
                                    codec = obj.getString("codec"),
                                    hlsHint = obj.optBoolean("hlsHint", false),
                                    codecHint = obj.optString("codecHint", ""),
                                    country = obj.getString("country"),
                                    countryCode = obj.getString("countryCode"),
                                    homepage = obj.getString("homepage"),
                                    customProxyProtocol = obj.getString("customProxyProtocol"),
                                    proxyUsername = obj.getString("proxyUsername"),
                                    proxyPassword = obj.getString("proxyPassword"),
                                    proxyAuthType = obj.getString("proxyAuthType"),
                                    proxyDnsResolution = obj.getBoolean("proxyDnsResolution"),
                                    proxyConnectionTimeout = obj.getInt("proxyConnectionTimeout"),
                                    proxyBypassLocalAddresses = obj.getBoolean("proxyBypassLocalAddresses")
                                )
                            } catch (e: Exception) {
                                Log.e("PreferencesHelper", "Error restoring current station", e)
                                null
                            }
                        }
                        if (station != null) a.viewModel.switchStation(station)
                    }
                }
            }
            1 -> {
                val f = target as NowPlayingFragment
                val binder = service as ServiceBinder
                val radioService = binder.service
                f.radioService = radioService
                f.bound = true
                if (radioService != null) {
                    val player = radioService.player
                    val isPlaying = player != null && player.isPlaying
                    val isBuffering = player != null && player.playbackState == Player.STATE_BUFFERING
                    f.updateBufferingUi(isBuffering)
                    f.setLoadingOverlayVisible(isBuffering)
                    if (isPlaying) {
                        val artist = radioService.currentArtist
                        val streamTitle = radioService.currentTitle
                        var metaText = radioService.lastMetadata
                        // Artist and title together win, shown as "artist — title". Otherwise a
                        // non-blank nowPlaying is used. Otherwise nothing is set, and the previous
                        // text and visibility stay.
                        when {
                            !artist.isNullOrBlank() && !streamTitle.isNullOrBlank() -> metaText = "$artist — $streamTitle"
                            !metaText.isNullOrBlank() -> Unit
                            else -> metaText = null
                        }
                        if (!metaText.isNullOrBlank()) {
                            f.metadataText.text = metaText
                            f.metadataText.visibility = View.VISIBLE
                        }
                        val bitrate = radioService.currentBitrate
                        val codec: String? = radioService.currentCodec
                        // Stream info shows when a positive bitrate or a real codec name is known.
                        // For example, bitrate 128 with a null codec shows as 128 with "Unknown".
                        if (bitrate > 0 || (!codec.isNullOrBlank() && codec != "Unknown")) {
                            f.updateStreamInfo(bitrate, codec ?: "Unknown")
                        }
                    }
                    // Flags are pushed only when they differ from the value already held.
                    if (isPlaying != f.viewModel.playingFlagView.value) f.viewModel.setPlayingFlag(isPlaying)
                    if (isBuffering != f.viewModel.buffering.value) f.viewModel.setRecordingFlag(isBuffering)
                }
            }
            2 -> {
                val s = target as SettingsFragment
                s.radioService = (service as ServiceBinder).service
                s.serviceBound = true
                // The button refresh is skipped while sleepTimerButton is null.
                s.sleepTimerButton?.let { s.updateSleepTimerButton(it) }
            }
        }
    }
    /**
     * Only references and bound flags are cleared here. View and view model state are left as they
     * were.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        when (kind) {
            0 -> { (target as MainActivity).radioService = null; (target as MainActivity).serviceBound = false }
            1 -> { (target as NowPlayingFragment).radioService = null
(target as NowPlayingFragment).bound = false }
            2 -> { (target as SettingsFragment).radioService = null
(target as SettingsFragment).serviceBound = false }
        }
    }
}
