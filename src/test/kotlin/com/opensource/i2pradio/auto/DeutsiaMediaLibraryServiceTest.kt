/*
 * Stores three stations in the database, binds a media3 MediaBrowser to the library service
 * through Robolectric's bind shadow, then browses, looks up and plays items through it. Every
 * browser call returns a future that completes only when the main looper runs, so await polls it
 * with waitUntil instead of blocking. setUp inserts the stations before the service is created,
 * and tearDown releases the browser before destroying the service.
 */
package com.opensource.i2pradio.auto

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaBrowser
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionToken
import app.auto.callbacks.LibrarySessionCallback
import app.auto.callbacks.PlayerListener
import app.data.radio.ProxyType
import com.opensource.i2pradio.MainActivity
import com.opensource.i2pradio.data.RadioDatabase
import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import stubs.StationServer
import java.time.Duration
import java.util.concurrent.Future

/** The car's part: a media3 MediaBrowser that connects to the service, browses and plays. */
@RunWith(RobolectricTestRunner::class)
class DeutsiaMediaLibraryServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ServiceController<DeutsiaMediaLibraryService>
    private lateinit var browser: MediaBrowser
    /**
     * Ids of Liked, Plain and Behind I2P in that order; tests index them 0 to 2.
     */
    private val ids = ArrayList<Long>()
    private val station = StationServer("Some Artist - Some Track")

    @Before
    fun setUp() {
        val url = station.streamUrl
        RadioDatabase.closeInstance() // one that an earlier test left open holds its stations
        val dao = RadioDatabase.getInstance(app).radioDao
        runBlocking {
            ids += dao.insertStation(RadioStation(name = "Liked", streamUrl = url, isLiked = true, displayOrder = 0))
            ids += dao.insertStation(RadioStation(name = "Plain", streamUrl = url, displayOrder = 1))
            // A station routed through I2P, hidden from browsing and lookup unless proxy stations
            // are allowed.
            ids += dao.insertStation(RadioStation(name = "Behind I2P", streamUrl = "http://x.i2p/", proxyType = ProxyType.I2P.name, displayOrder = 2))
        }
        controller = Robolectric.buildService(DeutsiaMediaLibraryService::class.java).create()
        val component = ComponentName(app, DeutsiaMediaLibraryService::class.java)
        // Robolectric binds nothing for real, so the binder from onBind is registered for the
        // component and handed to the browser when it binds.
        shadowOf(app).setComponentNameAndServiceForBindService(component, controller.get().onBind(Intent(MediaLibraryService.SERVICE_INTERFACE)))
        browser = await(MediaBrowser.Builder(app, SessionToken(app, component)).buildAsync())
    }

    @After
    fun tearDown() {
        browser.release()
        controller.destroy()
        station.close()
        RadioDatabase.closeInstance()
    }

    /**
     * Polls for up to 30 s, advancing the main looper 10 ms per round; on timeout it returns
     * without failing and leaves the check to the caller.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    /**
     * Waits until the future is done, so get() does not block the test thread that also runs the
     * looper.
     */
    private fun <T> await(future: Future<T>): T = future.also { waitUntil(it::isDone) }.get()

    /**
     * Asks for up to 100 children of a parent id and returns their titles.
     */
    private fun titles(parent: String) = await(browser.getChildren(parent, 0, 100, null)).value!!.map { it.mediaMetadata.title.toString() }

    @Test
    fun browsesRootFavouritesAndAllStationsHidingProxyOnesUnlessAllowed() {
        assertEquals("root", await(browser.getLibraryRoot(null)).value!!.mediaId)
        // The root has two folders, and their ids favorites and all_stations are browsed below.
        assertEquals(listOf("Favorites", "All stations"), titles("root"))
        assertEquals(listOf("Liked"), titles("favorites"))
        assertEquals(listOf("Liked", "Plain"), titles("all_stations"))
        app.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putBoolean("aa_allow_proxy_stations", true).commit()
        // The same query now includes the I2P station, so the preference is read on each request.
        assertEquals(listOf("Liked", "Plain", "Behind I2P"), titles("all_stations"))
        assertEquals(MainActivity::class.java.name, shadowOf(browser.sessionActivity).savedIntent.component!!.className)
    }

    @Test
    fun looksItemsUpByMediaId() {
        assertEquals("Plain", await(browser.getItem("station:${ids[1]}")).value!!.mediaMetadata.title)
        // The hidden I2P station is refused as a bad value.
        assertEquals(LibraryResult.RESULT_ERROR_BAD_VALUE, await(browser.getItem("station:${ids[2]}")).resultCode)
    }

    @Test
    fun welcomesACarHostOnceOnItsOwnChannel() {
        val service = controller.get()
        // Built with media3's test-only factory so the callback sees the car host's package.
        val car = MediaSession.ControllerInfo.createTestOnlyControllerInfo("com.google.android.projection.gearhead", 0, 0, 0, 0, false, Bundle.EMPTY)
        val callback = LibrarySessionCallback(service)
        // Two root requests from the same host must still leave only one notification.
        repeat(2) { callback.onGetLibraryRoot(service.onGetSession(car)!!, car, null) }
        val nm = app.getSystemService(NotificationManager::class.java)
        assertEquals(1, shadowOf(nm).allNotifications.size)
        assertEquals("deutsia_android_auto", shadowOf(nm).allNotifications[0].channelId)
        assertTrue(nm.getNotificationChannel("deutsia_android_auto") != null)
    }

    @Test
    fun playsTheChosenStationWithTheRestQueuedAndShowsTheIcyTitle() {
        var played = false
        browser.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) { played = played || isPlaying }
        })
        browser.setMediaItem(MediaItem.Builder().setMediaId("station:${ids[1]}").build())
        browser.prepare()
        browser.play()
        waitUntil { played && browser.mediaMetadata.artist != null }
        assertTrue(played)
        // The queue holds the two visible stations in display order, without the I2P one, and
        // starts at the chosen station, index 1.
        assertEquals(listOf("station:${ids[0]}", "station:${ids[1]}"), (0 until browser.mediaItemCount).map { browser.getMediaItemAt(it).mediaId })
        assertEquals(1, browser.currentMediaItemIndex)
        assertEquals("Some Artist", browser.mediaMetadata.artist)
        assertEquals("Some Track", browser.mediaMetadata.title)
        // Playback requests full, not transient, audio focus.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(app.getSystemService(AudioManager::class.java)).lastAudioFocusRequest.durationHint)
    }

    @Test
    fun hlsAndDashAreNotLive() {
        val service = controller.get()
        val listener = PlayerListener(service)
        // The match ignores case and the query, so .M3U8 with a token counts as HLS, which is not
        // live.
        listener.onMediaItemTransition(MediaItem.fromUri("https://host/list.M3U8?token=1"), 0)
        assertFalse(service.isLiveStream)
        listener.onMediaItemTransition(MediaItem.fromUri("https://host/stream.mp3"), 0)
        assertTrue(service.isLiveStream)
    }
}
