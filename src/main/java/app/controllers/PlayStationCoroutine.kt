/*
 * Toggles the liked state of a station and shows the new state in the UI. A station with a
 * non-empty radioBrowserUuid is resolved through FavoriteHelper against stationRepository. Any
 * other station is toggled in repository by its local id, read back, and then announced by a local
 * broadcast and an optional toast. Repository work runs on the caller's coroutine context, and
 * only the UI updates switch to the main thread.
 */
package app.controllers

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ui2.FavoriteHelper
import com.opensource.i2pradio.MainActivity
import com.opensource.i2pradio.R
import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.playStation(station: RadioStation) {
    // A null uuid and an empty uuid both take the local-id branch below.
    if (!station.radioBrowserUuid.isNullOrEmpty()) {
        FavoriteHelper.resolveFavorite(this.stationRepository, station).let { result ->
            withContext(Dispatchers.Main) { miniPlayerView.setLiked(result.isLiked); viewModel.setStationLiked(result.isLiked); FavoriteHelper.applyLikeResult(this@playStation, result); FavoriteHelper.syncLikeResult(this@playStation, station.name, result) }
        }
    } else {
        // The toggle runs first and the row is then read back, so the UI shows the stored state
        // rather than an assumed inverse of the old one.
        this.repository.toggleLike(station.id)
        this.repository.getStationById(station.id).let { actual ->
            withContext(Dispatchers.Main) {
                // If no row exists for the id after the toggle, nothing is updated, broadcast or
                // shown.
                if (actual != null) {
                    val liked = actual.isLiked
                    miniPlayerView.setLiked(liked)
                    viewModel.setStationLiked(liked)
                    Intent("com.opensource.i2pradio.LIKE_STATE_CHANGED").apply {
                        putExtra("is_liked", liked)
                        putExtra("station_id", actual.id)
                        putExtra("radio_browser_uuid", station.radioBrowserUuid)
                    }.let { LocalBroadcastManager.getInstance(this@playStation).sendBroadcast(it) }
                    // Toasts show unless the user turned them off, and a missing key counts as
                    // enabled.
                    if (!getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getBoolean("toast_messages_disabled", false)) {
                        getString(if (liked) R.string.added_to_favorites else R.string.removed_from_favorites, station.name).let {
                            Toast.makeText(this@playStation, it, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }
}
