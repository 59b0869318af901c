/*
 * Reacts to a like toggle once the stored station has been looked up. It picks one of four toasts
 * unless the preference disables them, and it flips the shared view model's like flag when the
 * toggled station is the one playing. It then broadcasts the new state locally. The new state is
 * always the inverse of isCurrentlyFavorite, which is read as the state before the toggle.
 */
package app.discovery

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.radio.station.RemoteStation
import com.opensource.i2pradio.R

// Shows the like/unlike toast, syncs the now-playing like state and broadcasts the change
suspend fun toggleLikeCoroutine(fragment: RegistryOnlyFragment, request: RemoteStation, isCurrentlyFavorite: Boolean, isLocalHistoryMode: Boolean) {
        val stationUuid = request.uuid
        val dbStation = fragment.repository.findStationById(stationUuid)
        val prefs = fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
        val isToastDisabled = prefs.getBoolean("toast_messages_disabled", false)

        if (!isToastDisabled) {
            val name = request.name
            if (!isCurrentlyFavorite) {
                if (!isLocalHistoryMode) {
                    Toast.makeText(fragment.requireContext(), fragment.getString(R.string.toast_like_add, name), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(fragment.requireContext(), fragment.getString(R.string.toast_like_convert, name), Toast.LENGTH_SHORT).show()
                }
            } else {
                // The age is zero when no stored station is found, so a missing row gets the plain
                // removal toast. A station cached 400,000 ms ago exceeds 300,000 and gets the
                // warning.
                val cachedAt = (dbStation?.cachedAt ?: 0L).let { if (dbStation != null) System.currentTimeMillis() - it else 0L }
                // Older than five minutes
                if (cachedAt > 300_000L) {
                    Toast.makeText(fragment.requireContext(), fragment.getString(R.string.toast_like_warning, name), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(fragment.requireContext(), fragment.getString(R.string.toast_like_remove, name), Toast.LENGTH_SHORT).show()
                }
            }
        }

        val currentPlaying = fragment.viewModel.currentStation
        if (currentPlaying != null && currentPlaying.stationUuid == stationUuid) {
            fragment.viewModel.isLiked = !isCurrentlyFavorite
        }
        val intentBroadcast = Intent("com.opensource.i2pradio.LIKE_STATE_CHANGED").apply {
            putExtra("is_liked", !isCurrentlyFavorite)
            // Receivers get -1 as station_id when the station has no stored row.
            putExtra("station_id", dbStation?.id ?: -1L)
            putExtra("radio_browser_uuid", stationUuid)
        }
        LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intentBroadcast)
}
