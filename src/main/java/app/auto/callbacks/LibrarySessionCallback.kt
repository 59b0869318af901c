/*
 * Answers Media3 library session requests for the service. The root request is answered at once.
 * On the first connection from one of the three listed projection hosts, it also records a
 * preference flag, calls the service's welcome hook and posts a notification that opens
 * MainActivity. Child, item, add and set requests are wrapped in ListenableFutureTask objects that
 * run ChildrenLoader, ItemLoader or PlaybackResolver. Each task is handed to service.executor and
 * the same task is returned, so its future completes only after the executor has run it.
 */
package app.auto.callbacks

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.ListenableFutureTask
import com.opensource.i2pradio.MainActivity
import com.opensource.i2pradio.R
import com.opensource.i2pradio.auto.DeutsiaMediaLibraryService
import androidx.media3.common.MediaItem

/**
 * ListenableFutureTask.create types the task by its Callable, which is Any? for ItemLoader,
 * hence the casts.
 */
@Suppress("UNCHECKED_CAST")
class LibrarySessionCallback(
    private val service: DeutsiaMediaLibraryService
) : MediaLibraryService.MediaLibrarySession.Callback {

    override fun onGetLibraryRoot(
        session: MediaLibraryService.MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        params: MediaLibraryService.LibraryParams?
    ): ListenableFuture<LibraryResult<MediaItem>> {
        // Only the package name is checked, so the welcome flow runs for these three hosts and for
        // no other browser.
        val connectingPackage = browser.packageName
        if (connectingPackage == "com.google.android.projection.gearhead" ||
            connectingPackage == "com.google.android.embedded.projection" ||
            connectingPackage == "com.google.android.projection.gearhead.emulator") {
            val appContext = service.getApplicationContext()
            val prefs = appContext.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            // The flag is written before anything is shown, so the welcome runs once per
            // preference store; apply() saves it asynchronously.
            if (!prefs.getBoolean("aa_first_connect_handled", false)) {
                prefs.edit().putBoolean("aa_first_connect_handled", true).apply()
                service.showAndroidAutoWelcome()
                val launchIntent = Intent(service, MainActivity::class.java).apply {
                    putExtra("scroll_to_tab", 3)
                    putExtra("settings_section", "android_auto")
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
                // request code 4102, and FLAG_IMMUTABLE is required for PendingIntents on recent
                // Android versions.
                val pendingIntent = PendingIntent.getActivity(service, 4102, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                // The notification uses the deutsia_android_auto channel id and is cancelled
                // automatically when tapped.
                val notification = NotificationCompat.Builder(service, "deutsia_android_auto")
                    .setSmallIcon(R.drawable.ic_radio)
                    .setContentTitle(service.getString(R.string.aa_welcome_title))
                    .setContentText(service.getString(R.string.aa_welcome_text))
                    .setStyle(NotificationCompat.BigTextStyle().bigText(service.getString(R.string.aa_welcome_text)))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .build()
                try {
                    val nm = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    nm.notify(4101, notification)
                } catch (_: SecurityException) {
                    // posting the notification is best effort
                }
            }
        }
        // Every browser gets the root item, with the caller's params passed back unchanged.
        return Futures.immediateFuture(LibraryResult.ofItem(DeutsiaMediaLibraryService.createRootItem(service), params))
    }

    override fun onGetChildren(
        session: MediaLibraryService.MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        parentId: String,
        page: Int,
        pageSize: Int,
        params: MediaLibraryService.LibraryParams?
    ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
        // The loading happens on the executor thread, and the caller gets a future that stays
        // pending until ChildrenLoader finishes.
        val task = ListenableFutureTask.create(ChildrenLoader(parentId, service, params))
        service.executor.execute(task)
        return task as ListenableFuture<LibraryResult<ImmutableList<MediaItem>>>
    }

    override fun onGetItem(
        session: MediaLibraryService.MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        mediaId: String
    ): ListenableFuture<LibraryResult<MediaItem>> {
        // Passing a String input selects ItemLoader's single-item lookup mode.
        val task = ListenableFutureTask.create(ItemLoader(mediaId, service))
        service.executor.execute(task)
        return task as ListenableFuture<LibraryResult<MediaItem>>
    }

    override fun onAddMediaItems(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo,
        mediaItems: MutableList<MediaItem>
    ): ListenableFuture<MutableList<MediaItem>> {
        // This constructor selects ItemLoader's list mode, which also reports each resolved
        // station to the listener.
        val task = ListenableFutureTask.create(ItemLoader(service, mediaItems))
        service.executor.execute(task)
        return task as ListenableFuture<MutableList<MediaItem>>
    }

    override fun onSetMediaItems(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo,
        mediaItems: MutableList<MediaItem>,
        startIndex: Int,
        startPositionMs: Long
    ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
        val task = ListenableFutureTask.create(PlaybackResolver(service, startIndex, mediaItems, startPositionMs))
        service.executor.execute(task)
        // No cast is needed here because PlaybackResolver is already typed as a Callable of
        // MediaItemsWithStartPosition.
        return task
    }
}
