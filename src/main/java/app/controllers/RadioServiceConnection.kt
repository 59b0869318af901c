/*
 * Connects the radio playback service binding to three kinds of UI owner, and kind picks which
 * one. On connect, the binder's service is stored on the owner and the owner's bound flag is set.
 * The main activity then seeds its playing, buffering and sleep-timer state, and if no station is
 * current it restores one from a JSON snapshot in shared preferences. The player fragment copies
 * playback state, metadata and stream info, and the settings fragment refreshes its sleep-timer
 * button. On disconnect, the owner's service reference is cleared and its flag is reset.
 */
package app.controllers

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import android.view.View
import androidx.media3.common.Player
import app.ui2.PlayerFragment
import settings.SettingsFragment
import com.opensource.i2pradio.MainActivity
import com.opensource.i2pradio.data.RadioStation
import org.json.JSONObject

/** One connection type shared by several owners; [kind] tells which owner [target] is. */
class RadioServiceConnection(val kind: Int, val target: Any) : ServiceConnection {
    /**
     * The cast of target follows kind: 0 is MainActivity, 1 PlayerFragment, 2 SettingsFragment,
     * and a mismatched pair throws ClassCastException.
     */
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // A kind outside 0 to 2 matches no branch, so the owner gets no service reference and its
        // flag stays unset.
        when (kind) {
            0 -> {
                val activity = target as MainActivity
                // The binder is cast straight to ServiceBinder.
                val binder = service as ServiceBinder
                val radioService = binder.service
                activity.radioService = radioService
                activity.serviceBound = true
                // The bound flag is already set even when the binder holds no service, but all
                // state syncing below is skipped in that case.
                if (radioService != null) {
                    val player = radioService.player
                    // A null player counts as neither playing nor buffering.
                    activity.viewModel.setPlaying(player != null && player.isPlaying)
                    activity.viewModel.setBuffering(player != null && player.playbackState == Player.STATE_BUFFERING)
                    activity.sleepTimerStatusView?.startCountdown(radioService.getSleepTimerRemainingMillis())
                    // A station already held by the view model wins, and the saved snapshot only
                    // fills an empty slot.
                    if (activity.viewModel.currentStation == null) {
                        val json = activity.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getString("current_station_json", null)
                        var station: RadioStation? = null
                        if (json != null) {
                            // Every field except hlsHint and codecHint is required, so a missing
                            // or mistyped key throws and the whole restore falls back to null;
                            // empty coverArtUri and radioBrowserUuid strings become null.
                            station = try {
                                val stationJson = JSONObject(json)
                                RadioStation(
                                    stationJson.getLong("id"),
                                    stationJson.getString("name"),
                                    stationJson.getString("streamUrl"),
                                    stationJson.getString("proxyHost"),
                                    stationJson.getInt("proxyPort"),
                                    stationJson.getBoolean("useProxy"),
                                    stationJson.getString("proxyType"),
                                    stationJson.getString("genre"),
                                    stationJson.getString("coverArtUri").ifEmpty { null },
                                    stationJson.getBoolean("isPreset"),
                                    stationJson.getLong("addedTimestamp"),
                                    stationJson.getBoolean("isLiked"),
                                    stationJson.getLong("lastPlayedAt"),
                                    source = stationJson.getString("source"),
                                    radioBrowserUuid = stationJson.getString("radioBrowserUuid").ifEmpty { null },
                                    lastVerified = stationJson.getLong("lastVerified"),
                                    cachedAt = stationJson.getLong("cachedAt"),
                                    bitrate = stationJson.getInt("bitrate"),
                                    codec = stationJson.getString("codec"),
                                    hlsHint = stationJson.optBoolean("hlsHint", false),
                                    codecHint = stationJson.optString("codecHint", ""),
                                    country = stationJson.getString("country"),
                                    countryCode = stationJson.getString("countryCode"),
                                    homepage = stationJson.getString("homepage"),
                                    customProxyProtocol = stationJson.getString("customProxyProtocol"),
                                    proxyUsername = stationJson.getString("proxyUsername"),
                                    proxyPassword = stationJson.getString("proxyPassword"),
                                    proxyAuthType = stationJson.getString("proxyAuthType"),
                                    proxyDnsResolution = stationJson.getBoolean("proxyDnsResolution"),
                                    proxyConnectionTimeout = stationJson.getInt("proxyConnectionTimeout"),
                                    proxyBypassLocalAddresses = stationJson.getBoolean("proxyBypassLocalAddresses")
                                )
                            } catch (e: Exception) {
                                // The error is logged and swallowed, so a corrupt snapshot leaves
                                // the current station unset rather than failing the connection
                                // callback.
                                Log.e("PreferencesHelper", "Error restoring current station", e)
                                null
                            }
                        }
                        if (station != null) activity.viewModel.switchStation(station)
                    }
                }
            }
            1 -> {
                val fragment = target as PlayerFragment
                val binder = service as ServiceBinder
                val radioService = binder.service
                fragment.radioService = radioService
                fragment.bound = true
                if (radioService != null) {
                    val player = radioService.player
                    val isPlaying = player != null && player.isPlaying
                    val isBuffering = player != null && player.playbackState == Player.STATE_BUFFERING
                    fragment.updateBufferingUi(isBuffering)
                    fragment.setLoadingOverlayVisible(isBuffering)
                    // Metadata and stream info are pushed only while playing, and while paused or
                    // buffering the fragment keeps whatever text it already shows.
                    if (isPlaying) {
                        val artist = radioService.currentArtist
                        val streamTitle = radioService.currentTitle
                        var metaText = radioService.lastMetadata
                        // Artist and title together take priority, so artist A with title B gives
                        // "A — B". Otherwise a non-blank lastMetadata is kept, and a blank one
                        // becomes null so that nothing is written.
                        when {
                            !artist.isNullOrBlank() && !streamTitle.isNullOrBlank() -> metaText = "$artist — $streamTitle"
                            !metaText.isNullOrBlank() -> Unit
                            else -> metaText = null
                        }
                        if (!metaText.isNullOrBlank()) {
                            fragment.metadataText.text = metaText
                            fragment.metadataText.visibility = View.VISIBLE
                        }
                        val bitrate = radioService.currentBitrate
                        val codec: String? = radioService.currentCodec
                        // Stream info is sent when either part is known. Bitrate 0 with codec MP3
                        // still updates, while bitrate 0 with a null, blank or "Unknown" codec
                        // does not. A null codec is passed on as "Unknown".
                        if (bitrate > 0 || (!codec.isNullOrBlank() && codec != "Unknown")) {
                            fragment.updateStreamInfo(bitrate, codec ?: "Unknown")
                        }
                    }
                    // View model values are set only when they differ from what the view model
                    // already holds.
                    if (isPlaying != fragment.viewModel.playing.value) fragment.viewModel.setPlaying(isPlaying)
                    if (isBuffering != fragment.viewModel.buffering.value) fragment.viewModel.setBuffering(isBuffering)
                }
            }
            // The settings fragment takes only the service reference, and its sleep-timer button
            // is refreshed only if the button is present.
            2 -> {
                val fragment = target as SettingsFragment
                fragment.radioService = (service as ServiceBinder).service
                fragment.serviceBound = true
                fragment.sleepTimerButton?.let { fragment.updateSleepTimerButton(it) }
            }
        }
    }
    /**
     * Only the service reference and bound flag are reset, and playing or buffering values already
     * pushed to view models keep their last state.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        when (kind) {
            0 -> { (target as MainActivity).radioService = null; (target as MainActivity).serviceBound = false }
            1 -> { (target as PlayerFragment).radioService = null
(target as PlayerFragment).bound = false }
            2 -> { (target as SettingsFragment).radioService = null
(target as SettingsFragment).serviceBound = false }
        }
    }
}
