/*
 * Shows the equalizer sheet for an active EqualizerManager and picks a preset from its dropdown.
 * It then checks that the choice is stored in DeutsiaRadioPrefs, along with the band levels it
 * produced, so a new manager reads the same five levels.
 */
package app.ui2

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.audio.EqualizerManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EqualizerFragmentTest {
    @Test
    fun pickedPresetAndBandLevelsAreKeptForTheNextSession() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val manager = EqualizerManager(activity)
        manager.activate()
        val sheet = EqualizerFragment(manager)
        sheet.show(activity.supportFragmentManager, "EqualizerBottomSheet")
        shadowOf(Looper.getMainLooper()).idle()

        val dropdown = sheet.presetDropdown
        // Worked case: dropdown position 2 must be saved as preset 1.
        dropdown.onItemClickListener.onItemClick(null, null, 2, 2)
        val prefs = activity.getSharedPreferences("DeutsiaRadioPrefs", 0)
        assertEquals(1, prefs.getInt("equalizer_preset", -1))
        // Reads the levels the live equalizer plays for the first five mapped bands.
        val played = (0 until 5).map { manager.equalizer!!.getBandLevel(manager.bandIndices[it].toShort()) }
        // A fresh manager on the same context must load exactly these levels from the preferences.
        assertEquals(played, EqualizerManager(activity).bandLevels.toList())
    }
}
