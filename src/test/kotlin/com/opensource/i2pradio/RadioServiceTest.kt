/*
 * Drives RadioService under Robolectric with the intents it would get from the app, against a
 * local station server and local proxies, and checks its broadcasts and the player it builds. Each
 * test records every broadcast of six watched actions into received, sends PLAY or another command
 * straight to onStartCommand, then polls with waitFor while advancing the paused main looper,
 * since the player and network run on other threads. listen must register the receiver before any
 * command is sent, and close tears down the service, server and database so the next test starts
 * clean.
 */
package com.opensource.i2pradio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.media3.common.Player
import androidx.media3.exoplayer.hls.HlsManifest
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import app.controllers.MediaSessionCallback
import app.data.radio.RadioStationRepository
import app.tor.TorManager
import com.opensource.i2pradio.data.RadioDatabase
import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.runBlocking
import stubs.HttpProxy
import stubs.Socks5Proxy
import stubs.StationServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RadioServiceTest {
    /**
     * The server sends this ICY string, and playsWithTitle expects it split on " - " into artist
     * and title.
     */
    private val station = StationServer("Stand-in Artist - Stand-in Song")
    /**
     * Only onCreate runs here; commands reach the service through send, not through Robolectric's
     * startCommand.
     */
    private val controller = Robolectric.buildService(RadioService::class.java).create()
    private val service: RadioService = controller.get()
    /**
     * Holds matching local broadcasts in arrival order; tests search it by action suffix, and some
     * clear it so one phase's events cannot satisfy the next phase's waits.
     */
    private val received = mutableListOf<Intent>()

    @Before
    fun listen() {
        val filter = IntentFilter()
        // Each action is the package prefix plus one of these names; broadcasts with any other
        // action are not recorded.
        listOf("PLAYBACK_STATE_CHANGED", "METADATA_CHANGED", "STREAM_ERROR", "RECORDING_COMPLETE", "RECORDING_ERROR", "COVER_ART_CHANGED")
            .forEach { filter.addAction("com.opensource.i2pradio.$it") }
        // Local broadcasts are delivered through the main looper, so entries appear only while
        // waitFor or idle advances it.
        LocalBroadcastManager.getInstance(service).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received.add(intent) }
        }, filter)
    }

    @After
    fun close() {
        controller.destroy()
        station.close()
        // Closing the shared instance makes the next test open a fresh database rather than reuse
        // this test's stations.
        RadioDatabase.closeInstance()
    }

    /**
     * Builds an explicit intent with the full action name and calls onStartCommand with flags 0
     * and start id 1, so the command runs on the test thread before send returns.
     */
    private fun send(action: String, extras: Intent.() -> Unit = {}) {
        service.onStartCommand(Intent(service, RadioService::class.java).setAction("com.opensource.i2pradio.$action").apply(extras), 0, 1)
    }

    private fun play(url: String, type: String = "NONE", port: Int = 0, user: String = "", password: String = "") = send("PLAY") {
        putExtra("stream_url", url); putExtra("station_name", "Stand-in")
        putExtra("proxy_host", if (port > 0) "127.0.0.1" else ""); putExtra("proxy_port", port); putExtra("proxy_type", type)
        putExtra("proxy_username", user); putExtra("proxy_password", password); putExtra("proxy_auth_type", if (user.isEmpty()) "None" else "BASIC")
    }

    /**
     * Polls for up to 30 s of wall time; each round advances looper time by step ms and sleeps 5
     * ms of real time so background threads can progress. On timeout the failure lists every
     * received action with its extras.
     */
    private fun waitFor(what: String, step: Long = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; got ${received.map { it.action to it.extras?.keySet()?.associateWith { k -> it.extras?.get(k) } }}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            Thread.sleep(5)
        }
    }

    /**
     * A stream counts as working when a playing state has been broadcast and the first metadata
     * broadcast carries the parsed artist and title.
     */
    private fun playsWithTitle() {
        waitFor("playing") { received.any { it.action!!.endsWith("PLAYBACK_STATE_CHANGED") && it.getBooleanExtra("is_playing", false) } }
        waitFor("ICY title") { received.any { it.action!!.endsWith("METADATA_CHANGED") } }
        val meta = received.first { it.action!!.endsWith("METADATA_CHANGED") }
        assertEquals("Stand-in Artist", meta.getStringExtra("artist"))
        assertEquals("Stand-in Song", meta.getStringExtra("title"))
        // a loopback stream may rebuffer for a moment under load
        waitFor("player playing") { service.player!!.isPlaying }
    }

    @Test
    fun playsAPlaylistStationAndBroadcastsItsIcyArtistAndTitle() {
        // The playlist is resolved to the direct stream it lists, and that URL becomes
        // currentStreamUrl.
        play(station.playlistUrl)
        playsWithTitle()
        assertEquals(station.streamUrl, service.currentStreamUrl)
    }

    @Test
    fun playsThroughTorI2pAndAnAuthenticatingCustomProxy() {
        val tor = Socks5Proxy()
        TorManager.socksHost = "127.0.0.1"
        // TorManager is pointed at a local SOCKS5 server; start returns the port it listens on.
        TorManager.socksPort = tor.start()
        TorManager.start { }
        // The start callback is ignored; the connection is confirmed by polling isConnected
        // instead.
        waitFor("Tor") { TorManager.isConnected() }
        play(station.streamUrl, "TOR")
        playsWithTitle()
        TorManager.stop()
        tor.stop()
        // Without Tor a Tor station is not played at all, not even directly.
        play(station.streamUrl, "TOR")
        waitFor("stream error") { received.any { it.action!!.endsWith("STREAM_ERROR") } }
        assertEquals("tor_not_connected", received.last { it.action!!.endsWith("STREAM_ERROR") }.getStringExtra("stream_error_type"))
        // No player is built when the Tor route is down.
        assertNull(service.player)
        // Cleared so the I2P phase's playsWithTitle cannot pass on broadcasts from the Tor phase.
        received.clear()
        HttpProxy().use { i2p ->
            play(station.streamUrl, "I2P", i2p.port)
            playsWithTitle()
            // A positive forwarded count shows the stream went through the proxy and not directly.
            assertTrue(i2p.forwarded > 0)
        }
        received.clear()
        // The proxy accepts only user:secret, and the PLAY intent sends that pair with BASIC auth.
        HttpProxy("user:secret").use { custom ->
            play(station.streamUrl, "CUSTOM", custom.port, "user", "secret")
            playsWithTitle()
            assertTrue(custom.forwarded > 0)
        }
    }

    @Test
    fun nextFromTheMediaSessionPlaysTheOtherSavedStation() {
        val ids = runBlocking {
            val repository = RadioStationRepository(service)
            // The two URLs differ only in their query, so the one in the PLAY intent shows which
            // station was picked; ids holds a's id, then b's.
            listOf("a", "b").map { repository.insertStation(RadioStation(name = it, streamUrl = "${station.streamUrl}?$it", addedTimestamp = 1)) }
        }
        service.currentStationId = ids[1]
        // From b, skipping next is expected to land on a.
        MediaSessionCallback(service).onSkipToNext()
        waitFor("station switch") { service.currentStationId == ids[0] }
        // The callback starts the service with a PLAY intent instead of playing itself;
        // Robolectric records that intent as the next started service.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals("com.opensource.i2pradio.PLAY", next.action)
        assertEquals("${station.streamUrl}?a", next.getStringExtra("stream_url"))
        assertEquals(ids[0], next.getLongExtra("station_id", -1))
    }

    @Test
    fun aStationsCoverGoesIntoTheMediaSession() {
        // Robolectric's session controller reads no metadata back, so the session records what it is given.
        val published = mutableListOf<MediaMetadataCompat?>()
        // Replaced before PLAY so the cover bitmap is captured when the service publishes
        // metadata.
        service.mediaSession = object : MediaSessionCompat(service, "test") {
            override fun setMetadata(metadata: MediaMetadataCompat?) { published.add(metadata); super.setMetadata(metadata) }
        }
        send("PLAY") { putExtra("stream_url", station.streamUrl); putExtra("cover_art_uri", station.coverUrl); putExtra("station_id", 7L) }
        // A 16-pixel-wide bitmap in the published album art shows the cover at coverUrl was
        // fetched and decoded.
        waitFor("album art") { published.any { it?.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)?.width == 16 } }
        // single: exactly one cover change is broadcast, carrying the URI and the station id 7
        // from the PLAY intent.
        val changed = received.single { it.action!!.endsWith("COVER_ART_CHANGED") }
        assertEquals(station.coverUrl, changed.getStringExtra("cover_art_uri"))
        assertEquals(7L, changed.getLongExtra("station_id", -1))
    }

    @Test
    fun anHlsStationPlaysThroughTheHlsSource() {
        play(station.hlsUrl)
        // Both must hold: the player has an HLS manifest and the server has sent at least one
        // segment, so the HLS source really fetched media.
        waitFor("HLS playlist and segments") { service.player?.currentManifest is HlsManifest && station.segmentsSent > 0 }
        waitFor("ready") { service.player?.playbackState == Player.STATE_READY }
    }

    @Test
    fun forcedCustomProxyWithoutHostPlaysNothing() {
        // commit writes synchronously, so the flag is in place before PLAY reads it.
        service.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putBoolean("force_custom_proxy", true).commit()
        play(station.streamUrl)
        waitFor("stream error") { received.any { it.action!!.endsWith("STREAM_ERROR") } }
        assertEquals("custom_proxy_not_configured", received.first { it.action!!.endsWith("STREAM_ERROR") }.getStringExtra("stream_error_type"))
        assertNull(service.player)
        // Zero audio bytes from the station shows PLAY did not fall back to a direct connection.
        assertEquals(0L, station.audioBytesSent)
    }

    @Test
    fun aMissingStationBroadcastsItsError() {
        play(station.missingUrl)
        waitFor("stream error") { received.any { it.action!!.endsWith("STREAM_ERROR") } }
        assertEquals("station_gone", received.first { it.action!!.endsWith("STREAM_ERROR") }.getStringExtra("stream_error_type"))
    }

    @Test
    fun theSleepTimerStopsPlayback() {
        play(station.streamUrl)
        waitFor("playing") { service.player?.isPlaying == true }
        send("SET_SLEEP_TIMER") { putExtra("sleep_timer_minutes", 1) }
        // 61 s of virtual looper time passes the one-minute timer with a second to spare, without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        // The timer stops the service through its own STOP intent.
        val stop = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals("com.opensource.i2pradio.STOP", stop.action)
        // Robolectric only records the STOP intent, so the test delivers it itself, as start id 2.
        service.onStartCommand(stop, 0, 2)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(service.player)
        assertTrue(received.last { it.action!!.endsWith("PLAYBACK_STATE_CHANGED") }.let { !it.getBooleanExtra("is_playing", true) })
    }

    @Test
    fun unpluggedHeadphonesPausePlayback() {
        play(station.streamUrl)
        waitFor("playing") { service.player?.isPlaying == true }
        // The platform sends this action when audio output is about to switch to the speaker; idle
        // delivers it to the service's receiver.
        service.sendBroadcast(Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(service.player!!.isPlaying)
    }

    @Test
    fun recordingWritesTheStreamToAFile() {
        play(station.streamUrl)
        waitFor("playing") { service.player?.isPlaying == true }
        send("START_RECORDING") { putExtra("station_name", "Stand-in") }
        // More than 20,000 bytes in the open file shows audio is being written while recording.
        waitFor("recorded bytes") { (service.recordingFile?.length() ?: 0) > 20_000 }
        // Switching stations carries the recording on with the other station's stream.
        StationServer().use { other ->
            send("SWITCH_RECORDING_STREAM") { putExtra("stream_url", other.streamUrl); putExtra("station_name", "Other"); putExtra("proxy_type", "NONE") }
            // ISO-8859-1 maps each byte to one char, so indexes match byte offsets; a second RIFF
            // after offset 4 means the other station's stream, which also starts with RIFF, was
            // appended.
            waitFor("other station's stream in the file") { String(service.recordingFile!!.readBytes(), Charsets.ISO_8859_1).indexOf("RIFF", 4) > 0 }
            send("STOP_RECORDING")
        }
        waitFor("recording saved") { received.any { it.action!!.endsWith("RECORDING_COMPLETE") } }
        val done = received.first { it.action!!.endsWith("RECORDING_COMPLETE") }
        // The saved file's path comes from the completion broadcast, not from recordingFile.
        val file = File(done.getStringExtra("file_path")!!)
        assertEquals(file.length(), done.getLongExtra("file_size", -1))
        val bytes = file.readBytes()
        // RIFF at offset 0 and WAVE at offset 8 are the WAV container's header fields.
        assertEquals("RIFF", String(bytes, 0, 4))
        assertEquals("WAVE", String(bytes, 8, 4))
    }

    @Test
    fun aDroppedStreamIsRetriedEachIntervalUntilTheDurationHasPassed() {
        val prefs = service.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
        // Retries come every 5 s for at most one minute.
        prefs.edit().putInt("reconnect_interval_seconds", 5).putInt("reconnect_duration_minutes", 1).commit()
        val looper = shadowOf(Looper.getMainLooper())
        // Returns the elapsedRealtime stamp of the next retry, once lastReconnectAttemptTime
        // changes from its current value.
        fun dropped(): Long {
            val before = service.lastReconnectAttemptTime
            waitFor("a retry scheduled", 250) { service.lastReconnectAttemptTime != before }
            return service.lastReconnectAttemptTime
        }
        play(station.streamUrl)
        waitFor("playing") { service.player?.isPlaying == true }
        // Closing the server drops the live stream.
        station.close()
        // The drop, and then each failed retry, is retried 5 s later.
        repeat(2) {
            val at = dropped()
            val failed = service.player
            // Advances to 1 ms before at + 5000: with at = 10,000 and now 10,200 it idles 4,799 ms
            // to 14,999, where the failed player must still be in place; one more ms reaches
            // 15,000 and a new player replaces it.
            looper.idleFor(Duration.ofMillis(at + 4_999 - SystemClock.elapsedRealtime()))
            assertSame(failed, service.player)
            looper.idleFor(Duration.ofMillis(1))
            assertNotSame(failed, service.player)
        }
        // Back on the same port within the minute, the station plays again; left down, it is given up after the minute.
        StationServer(port = station.port).use { waitFor("resumed", 250) { service.player?.isPlaying == true } }
        // Closing the resumed server caused this new drop.
        val down = dropped()
        waitFor("max_retries", 250) { received.any { it.getStringExtra("stream_error_type") == "max_retries" } }
        // The max_retries error must come 60 to 75 s after the drop: the one-minute duration plus
        // slack for the polling step and the last retry.
        assertTrue(SystemClock.elapsedRealtime() - down in 60_000..75_000)
        // With the switch off, a drop ends playback without a retry.
        prefs.edit().putBoolean("auto_reconnect_enabled", false).commit()
        StationServer(port = station.port).use {
            play(it.streamUrl)
            waitFor("playing") { service.player?.isPlaying == true }
        }
        // With reconnect off, closing this server ends playback and clears the player.
        waitFor("stream given up", 250) { service.player == null }
        // Ten more seconds, two retry intervals, pass with no new player.
        looper.idleFor(Duration.ofSeconds(10))
        assertNull(service.player)
        // Only the earlier give-up counts; a drop with reconnect off broadcasts no max_retries.
        assertEquals(1, received.count { it.getStringExtra("stream_error_type") == "max_retries" })
    }
}
