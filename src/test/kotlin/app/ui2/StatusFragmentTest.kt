/*
 * Shows the Tor quick control sheet and checks that its title follows TorManager's state. The
 * sheet's main button starts TorService and turns on embedded_tor_enabled. Setting the state to
 * CONNECTED then updates the title once the main looper runs.
 */
package app.ui2

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.tor.TorManager
import com.opensource.i2pradio.R
import com.opensource.i2pradio.tor.TorService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StatusFragmentTest {
    @Test
    fun quickControlSheetShowsTorStateAndItsButtonStartsTor() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val sheet = StatusFragment()
        sheet.show(activity.supportFragmentManager, "TorQuickControlBottomSheet")
        shadowOf(Looper.getMainLooper()).idle()
        val title = sheet.requireView().findViewById<TextView>(R.id.tor_sheet_title)
        // The sheet must open with the off title before anything starts Tor.
        assertEquals(activity.getString(R.string.tor_status_off), title.text)

        sheet.requireView().findViewById<TextView>(R.id.tor_sheet_main_button).performClick()
        assertEquals(TorService::class.java.name, shadowOf(activity.application).nextStartedService.component?.className)
        assertTrue(activity.getSharedPreferences("DeutsiaRadioPrefs", 0).getBoolean("embedded_tor_enabled", false))
        TorManager.socksPortReady = true
        TorManager.setState(app.tor.TorState.CONNECTED)
        // Idling lets the posted state update reach the title.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.tor_status_connected), title.text)
        // TorManager is shared across tests, so it is stopped again.
        TorManager.stop()
    }
}
