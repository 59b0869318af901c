package app.ui2

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.opensource.i2pradio.R
import com.opensource.i2pradio.data.RadioStation
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * When a like toggle produced a station, updates the shown liked state if it is the playing
 * station, broadcasts the change inside the app and, unless turned off in preferences, shows a
 * toast. A null likedStation does nothing.
 */
internal suspend fun FavoritesFragment.updateLikeState(likedStation: RadioStation?, currentStation: RadioStation) {
    if (likedStation != null) {
        val currentState = viewModel.currentStation
        val currentUuid = currentState?.radioBrowserUuid
        val targetId = likedStation.id
        val targetUuid = likedStation.radioBrowserUuid
        // Stations are matched by their radio browser UUID only when both UUIDs are non-empty.
        // Otherwise their ids are compared. For example, a current UUID of "" with a target of
        // "abc" falls back to comparing ids.
        val isSameStation = if (!currentUuid.isNullOrEmpty() && !targetUuid.isNullOrEmpty()) {
            currentUuid == targetUuid
        } else {
            currentState?.id == targetId
        }
        if (isSameStation) {
            viewModel.setStationLiked(likedStation.isLiked)
        }
        // The broadcast is sent whether or not the station matched the playing one, so other
        // listeners can update their own copies.
        val intent = Intent("com.opensource.i2pradio.LIKE_STATE_CHANGED").apply {
            putExtra("is_liked", likedStation.isLiked)
            putExtra("station_id", targetId)
            putExtra("radio_browser_uuid", targetUuid)
        }
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
        if (!requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("toast_messages_disabled", false)) {
            if (likedStation.isLiked) {
                // The toast names likedStation, which need not be the displayed station.
                Toast.makeText(requireContext(), getString(R.string.station_liked, likedStation.name), Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(requireContext(), getString(R.string.station_unliked, likedStation.name), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
