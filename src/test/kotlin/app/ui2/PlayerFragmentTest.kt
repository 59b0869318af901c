/*
 * Runs PlayerFragment in a plain activity with a real RadioService bound through Robolectric, and
 * checks what the page shows and what its controls do. The first test uses a station that cannot
 * connect. It checks the title, the like button, the metadata copy, the volume and equalizer
 * buttons, the play intent, and saving a directory station through the info button. The second
 * test plays from a local StationServer and waits for the stream title and for playback. It then
 * records the stream and checks the saved file.
 */
package app.ui2

import android.content.ClipboardManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.data.radio.RadioStationRepository
import com.opensource.i2pradio.R
import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.opensource.i2pradio.RadioService
import stubs.StationServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerFragmentTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun showsTheStationAndItsControlsWork() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val repo = RadioStationRepository(activity)
        val id = runBlocking { repo.insertStation(RadioStation(name = "Stand-in FM", streamUrl = "http://127.0.0.1:9/stream", genre = "Jazz")) }
        val svc = Robolectric.buildService(com.opensource.i2pradio.RadioService::class.java).create().get()
        // Registers the service's binder for this component, so the page's bindService call
        // connects to the real service.
        shadowOf(activity.application).setComponentNameAndServiceForBindService(android.content.ComponentName(activity, com.opensource.i2pradio.RadioService::class.java), svc.onBind(android.content.Intent()))
        val page = PlayerFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val vm = ViewModelProvider(activity)[RadioViewModel::class.java]
        // The station is loaded from the repository, so the like below updates its stored row.
        vm.switchStation(runBlocking { repo.getStationById(id) })
        idle()
        assertEquals("Stand-in FM", page.requireView().findViewById<TextView>(R.id.playerTitle).text.toString())
        page.likeButton.performClick()
        // Polls up to 50 times, 50 ms apart, for the like to reach the database.
        repeat(50) { if (runBlocking { repo.getStationById(id) }!!.isLiked) return@repeat; Thread.sleep(50); idle() }
        assertTrue(runBlocking { repo.getStationById(id) }!!.isLiked)
        page.metadataText.text = "Artist - Song"
        // A long press on the metadata copies its text to the clipboard.
        page.metadataText.performLongClick()
        val clip = (activity.getSystemService(ClipboardManager::class.java)).primaryClip!!
        assertEquals("Artist - Song", clip.getItemAt(0).text.toString())
        // These two controls only have to run without failing; the test checks no result of them.
        page.requireView().findViewById<android.view.View>(R.id.volumeButton).performLongClick()
        idle()
        page.requireView().findViewById<android.view.View>(R.id.equalizerButton).performClick()
        idle()
        page.playPauseButton.performClick()
        // Drains the started services until one carries the PLAY action.
        assertTrue(generateSequence { shadowOf(activity.application).nextStartedService }.any { it.action == "com.opensource.i2pradio.PLAY" })
        // The station has a radioBrowserUuid, so the info button saves it to the database under
        // that uuid.
        vm.switchStation(RadioStation(name = "Directory FM", streamUrl = "http://127.0.0.1:9/dir", radioBrowserUuid = "uuid-1"))
        idle()
        page.infoButton!!.performClick()
        repeat(50) { if (runBlocking { repo.dao.getStationByUuid("uuid-1") } != null) return@repeat; Thread.sleep(50); idle() }
        assertEquals("Directory FM", runBlocking { repo.dao.getStationByUuid("uuid-1") }!!.name)
    }

    @Test
    fun showsTheIcyTitleAndRecordsTheStreamFromThePage() = StationServer("Stand-in Artist - Stand-in Song").use { server ->
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val svc = Robolectric.buildService(RadioService::class.java).create().get()
        shadowOf(activity.application).setComponentNameAndServiceForBindService(android.content.ComponentName(activity, RadioService::class.java), svc.onBind(android.content.Intent()))
        val page = PlayerFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        ViewModelProvider(activity)[RadioViewModel::class.java].switchStation(RadioStation(name = "Stand-in FM", streamUrl = server.streamUrl))
        idle()
        // The page's intents reach the service as Android would deliver them.
        fun click(id: Int, action: String) {
            page.requireView().findViewById<android.view.View>(id).performClick()
            // Takes the intent the click started, skipping earlier ones, and passes it to
            // onStartCommand.
            svc.onStartCommand(generateSequence { shadowOf(activity.application).nextStartedService }.first { it.action == "com.opensource.i2pradio.$action" }, 0, 1)
        }
        fun waitFor(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 30_000
            // Advances the main looper's clock 10 ms per round, so posted delays run, for up to 30
            // s.
            while (!condition() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(5) }
            assertTrue(condition())
        }
        click(R.id.playPauseButton, "PLAY")
        // The hyphen in the stream title is shown as an em dash.
        waitFor { page.metadataText.text.toString() == "Stand-in Artist \u2014 Stand-in Song" }
        // The loading overlay is for buffering, not for a stream that plays.
        waitFor { page.requireView().findViewById<android.view.View>(R.id.loadingOverlay).visibility == android.view.View.GONE }
        click(R.id.recordButton, "START_RECORDING")
        val file = svc.recordingFile!!
        // Waits for more than 20 000 bytes to reach the file before stopping.
        waitFor { file.length() > 20_000 }
        click(R.id.recordButton, "STOP_RECORDING")
        // The toast names the file and gives its size in KiB, computed as the length divided by
        // 1024.
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.recording_saved, file.name, file.length() / 1024) }
        // The saved recording begins with a RIFF header.
        assertEquals("RIFF", String(file.readBytes(), 0, 4))
        // The service is destroyed before the server closes at the end of use.
        svc.onDestroy()
    }
}
