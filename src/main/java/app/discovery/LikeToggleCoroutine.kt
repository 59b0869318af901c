/*
 * Reacts to a station being liked or unliked. It may show a toast, syncs the player's liked flag
 * when that station is playing, and broadcasts the new state locally. wasLiked is the state before
 * the toggle, so every outgoing value is its negation.
 */
package app.discovery

import android.content.Intent
import android.widget.Toast
import app.radio.station.RemoteStation
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.content.Context
import com.opensource.i2pradio.R

suspend fun likeToggle(
    fragment: DiscoveryFragment,
    request: RemoteStation,
    wasLiked: Boolean,
    fromNotification: Boolean,
) {
    // The stored station is looked up by the remote uuid and may be null; later steps fall back
    // when it is missing.
    val storedStation = fragment.repository.findStationById(request.uuid)
    val toastsDisabled = fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs",
        Context.MODE_PRIVATE).getBoolean("toast_messages_disabled", false)
    // Toasts are skipped only when the toast_messages_disabled preference is true; syncing and
    // broadcasting still happen.
    if (!toastsDisabled) {
        if (!wasLiked) {
            if (fromNotification) {
                Toast.makeText(fragment.requireContext(),
                    fragment.getString(R.string.toast_like_convert, request.name),
                    Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(fragment.requireContext(),
                    fragment.getString(R.string.station_liked, request.name),
                    Toast.LENGTH_SHORT).show()
            }
        } else {
            // Measures the milliseconds since the station was liked. A missing stored station
            // yields 0, which picks the plain unliked toast.
            val duration = storedStation?.run {
                System.currentTimeMillis() - likedAt
            } ?: 0L
            // 300000 ms is five minutes. A like made 6 minutes ago gives 360000 > 300000, so the
            // warning toast is shown instead.
            if (duration > 300000) {
                Toast.makeText(fragment.requireContext(),
                    fragment.getString(R.string.toast_like_warning, request.name),
                    Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(fragment.requireContext(),
                    fragment.getString(R.string.station_unliked, request.name),
                    Toast.LENGTH_SHORT).show()
            }
        }
    }
    val currentStation = fragment.playerViewModel().currentStation()
    // The player's liked flag changes only when the currently playing station has the same
    // radio-browser uuid.
    if (currentStation != null && currentStation.radioBrowserUuid == request.uuid) {
        fragment.playerViewModel().setLiked(!wasLiked)
    }
    val intent = Intent("com.opensource.i2pradio.LIKE_STATE_CHANGED").apply {
        putExtra("is_liked", !wasLiked)
        // -1 marks a station with no stored record.
        putExtra("station_id", storedStation?.id ?: -1L)
        putExtra("radio_browser_uuid", request.uuid)
    }
    LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent)
}
