/*
 * Toggles the like state of a registry station and reports the outcome. resolveFavorite does the
 * database work on the IO dispatcher and returns a LikeActionResult. The caller then passes that
 * result to applyLikeResult, which broadcasts it locally, and to syncLikeResult, which shows a
 * toast. The LookupResult overloads unwrap the result and forward it.
 */
package app.ui2

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.radio.station.StationRepository
import com.opensource.i2pradio.R
import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Like toggle for a registry station (one with a Radio Browser UUID): the saved copy's like flag
 * flips, or the station is saved as liked; the result is then broadcast and shown.
 */
object FavoriteHelper {

    suspend fun resolveFavorite(repository: StationRepository, station: RadioStation): LikeActionResult =
        withContext(Dispatchers.IO) {
            val uuid = station.radioBrowserUuid ?: ""
            val now = System.currentTimeMillis()
            // The Radio Browser UUID is the lookup key. A null UUID is looked up as an empty
            // string.
            val saved = repository.findStationById(uuid)
            if (saved == null) {
                // A new station is stored with id 0, liked set to true and cachedAt set to now.
                // The id returned by the insert becomes the result's station id, and the last
                // result value is 0.
                val id = repository.dao.insertStation(station.copy(id = 0L, isLiked = true, cachedAt = now))
                LikeActionResult(true, id, uuid, false, 0L)
            } else {
                // The reported like state is the opposite of the flag read before the toggle; the
                // row is not read again. The last value is the time since caching, for example
                // cachedAt 1,000 and now 61,000 gives 60,000 ms.
                repository.dao.toggleLike(saved.id)
                LikeActionResult(!saved.isLiked, saved.id, uuid, true, now - saved.cachedAt)
            }
        }

    /** Tells the lists and the player screen about the new like state. */
    @JvmStatic
    fun applyLikeResult(context: Context, result: LikeActionResult) {
        // FavoritesFragment's likeReceiver is registered for this action string. Sender and
        // receiver must use the same text.
        val intent = Intent("com.opensource.i2pradio.LIKE_STATE_CHANGED")
            .putExtra("is_liked", result.isLiked)
            .putExtra("station_id", result.stationId)
            .putExtra("radio_browser_uuid", result.radioBrowserUuid)
        // The broadcast stays inside the app process, and every receiver registered at this moment
        // gets it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /** Toasts "added to" or "removed from favourites" unless toasts are off. */
    @JvmStatic
    fun syncLikeResult(context: Context, name: String, result: LikeActionResult) {
        // Toasts are suppressed only when the stored flag is true. A missing flag counts as false,
        // so the toast is shown.
        if (context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getBoolean("toast_messages_disabled", false)) return
        // The station name fills the placeholder of whichever message the new like state selects.
        val text = context.getString(if (result.isLiked) R.string.added_to_favorites else R.string.removed_from_favorites, name)
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /** The same two steps for LikeStateUpdateJob's LookupResult. */
    @JvmStatic
    fun applyLikeResult(context: Context, result: LookupResult) = applyLikeResult(context, result.result)

    /**
     * Forwards the wrapped result to the toast overload above.
     */
    @JvmStatic
    fun syncLikeResult(context: Context, name: String, result: LookupResult) = syncLikeResult(context, name, result.result)
}
