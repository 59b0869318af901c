/*
 * Applies a resolved saved state to the player screen. It sets the heart icon and, when the
 * station is not saved, clears the like button and the view model's saved flag. It then broadcasts
 * the new state locally and toasts the station name. Nothing happens if the view is not ready.
 */
package app.ui2

import com.opensource.i2pradio.R
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.opensource.i2pradio.data.RadioStation

internal class SavedStateUpdater(
    private val fragment: PlayerFragment,
    private val result: SaveActionResult,
    private val station: RadioStation,
) {
    suspend fun run() {
        val shouldBeSaved = result.isSaved
        if (!fragment.viewReady) return

        var broadcastResult = shouldBeSaved
        // infoButton may be null; then the icon updates are skipped, but the broadcast and toast
        // still go out.
        val heartButton = fragment.infoButton
        if (shouldBeSaved) {
            heartButton?.setIconResource(R.drawable.ic_heart)
        } else {
            heartButton?.setIconResource(R.drawable.ic_heart_outline)
        }
        if (!shouldBeSaved) {
            fragment.updateLikeButton(false)
            fragment.viewModel.setSaved(false)
        }

        val context = fragment.requireContext()
        // Receivers in this process get is_saved and radio_browser_uuid. This broadcast is sent
        // even when toasts are disabled.
        val intent = Intent("com.opensource.i2pradio.SAVED_STATE_CHANGED")
        intent.putExtra("is_saved", broadcastResult)
        intent.putExtra("radio_browser_uuid", result.radioBrowserUuid)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

        val stationName = station.name
        val popupDisabled = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("toast_messages_disabled", false)
        // The toast is the only step the preference skips. A saved result shows station_liked and
        // an unsaved one shows station_unliked.
        if (popupDisabled) return
        val message = if (shouldBeSaved) {
            context.getString(R.string.station_liked, stationName)
        } else {
            context.getString(R.string.station_unliked, stationName)
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
