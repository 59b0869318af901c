/*
 * Runs MainActivity end to end under Robolectric, covering its four pages and status chips and the
 * mini player. It also covers the lock screen with password and biometric prompt, and database
 * encryption across a simulated restart. The remaining tests cover appearance settings that must
 * hold after a relaunch, and the play history that the Settings page opens on the Discover page.
 * Each test starts with the radio service binder registered and the database singleton closed with
 * no passphrase, because both outlive a test. Asynchronous work is awaited by idling the main
 * looper, either for a fixed clock step or until a condition holds.
 */
package com.opensource.i2pradio

import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.content.res.Configuration
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.radio.RadioStationRepository
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import app.security.PasswordUtil
import app.security.SecurePrefsFactory
import com.opensource.i2pradio.data.RadioDatabase
import kotlinx.coroutines.runBlocking
import com.google.android.material.tabs.TabLayout
import com.opensource.i2pradio.data.RadioStation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import start.bindRadioServiceBinder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog
import settings.switchWithPassword

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the pager lay out a page it was moved to (a frame on the main looper's clock). */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))

    /** Runs the main looper until [done] or 20 s pass. */
    private fun waitUntil(done: () -> Boolean) {
        // This returns without failing after 20 s; the assertions that follow report the timeout.
        val end = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
    }

    private fun unlock(auth: AuthenticationActivity, password: String) {
        auth.passwordInput.setText(password)
        auth.unlockButton.performClick()
        // Waits until the lock screen has finished checking the password.
        waitUntil { !auth.authenticating }
    }

    private fun showSettingsPage(main: MainActivity) {
        // Page 3 is Settings, the last of the four tabs.
        main.viewPager.setCurrentItem(3, false)
        settle()
    }

    @org.junit.Before
    fun serviceBinder() = bindRadioServiceBinder()

    /** The database singleton outlives a test; each test opens its own. */
    @org.junit.Before
    fun closeDatabase() {
        RadioDatabase.closeInstance()
        RadioDatabase.passphrase = null
    }

    @Test
    fun startShowsPagesAndChips() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Without app lock nothing is started, so no lock screen opens.
        assertNull(shadowOf(main).nextStartedActivity)
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Library", "Discover", "Now playing", "Settings"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(4, main.viewPager.adapter!!.itemCount)
        assertTrue(main.torStatusView.isShown)
        // The mini player stays hidden while no station is set.
        assertEquals(View.GONE, main.miniPlayerContainer.visibility)
    }

    @Test
    fun miniPlayerShowsTheStationAndCloses() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.viewModel.switchStation(RadioStation(id = 7, name = "Test FM", streamUrl = "http://localhost/s"))
        idle()
        assertEquals(View.VISIBLE, main.miniPlayerContainer.visibility)
        assertEquals("Test FM", main.miniPlayerView.titleText.text.toString())
        // Finishing the close animation hides the mini player and clears the current station.
        main.miniPlayerView.onAnimationDone!!.invoke()
        assertEquals(View.GONE, main.miniPlayerContainer.visibility)
        assertNull(main.viewModel.currentStation)
    }

    @Test
    fun chipsOpenSettingsAndCancelTheSleepTimer() {
        val app = RuntimeEnvironment.getApplication()
        // Forcing the custom proxy shows its chip, and a stored 30-minute sleep timer gives the
        // other chip something to cancel.
        app.getSharedPreferences("DeutsiaRadioPrefs", 0).edit().putBoolean("force_custom_proxy", true).putInt("sleep_timer_minutes", 30).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, main.customProxyStatusView.visibility)
        main.customProxyStatusView.findViewById<View>(R.id.proxyContainer).performClick()
        assertEquals(3, main.viewPager.currentItem)
        // Starts a 60 s countdown on the chip before clicking it.
        main.sleepTimerStatusView!!.startCountdown(60_000L)
        main.sleepTimerStatusView!!.findViewById<View>(R.id.sleepTimerContainer).performClick()
        assertTrue(generateSequence { shadowOf(app).nextStartedService }.any { it.action == "com.opensource.i2pradio.CANCEL_SLEEP_TIMER" })
        // Cancelling also writes 0 minutes to the preferences.
        assertEquals(0, app.getSharedPreferences("DeutsiaRadioPrefs", 0).getInt("sleep_timer_minutes", -1))
    }

    @Test
    fun lockScreenRefusesAWrongPasswordAndUnlocksWithTheRightOne() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("DeutsiaRadioPrefs", 0).edit().putBoolean("app_lock_enabled", true).putBoolean("biometric_enabled", true).commit()
        // Biometrics report as available, so the lock screen opens the biometric prompt.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        PasswordUtil.storePassword(app, "secret")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With app lock on, MainActivity starts AuthenticationActivity as its next activity.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(AuthenticationActivity::class.java.name, next.component!!.className)
        val auth = Robolectric.buildActivity(AuthenticationActivity::class.java, next).setup().get()
        // the biometric prompt opens by itself; the password stays usable
        assertTrue(auth.supportFragmentManager.findFragmentByTag("androidx.biometric.BiometricFragment") != null)
        unlock(auth, "wrong")
        assertEquals(View.VISIBLE, auth.errorText.visibility)
        // A wrong password shows the error and keeps the lock screen open; the right one finishes
        // it.
        assertFalse(auth.isFinishing)
        unlock(auth, "secret")
        assertTrue(auth.isFinishing)
    }

    @Test
    fun libraryPageListsTheSavedStations() {
        val context = RuntimeEnvironment.getApplication()
        kotlinx.coroutines.runBlocking { app.data.radio.RadioStationRepository(context).insertStation(com.opensource.i2pradio.data.RadioStation(name = "Stand-in FM", streamUrl = "http://127.0.0.1:9/s", genre = "Jazz")) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val page = main.supportFragmentManager.fragments.filterIsInstance<app.ui2.FavoritesFragment>().single()
        // Waits up to 100 rounds of 20 ms for the station to load.
        repeat(100) { if (page.adapter.stations.isEmpty()) { Thread.sleep(20); idle() } }
        assertEquals(listOf("Stand-in FM"), page.adapter.stations.map { it.name })
        com.opensource.i2pradio.data.RadioDatabase.closeInstance()
    }

    @Test
    fun withEncryptionThePagesWaitUntilTheLockScreenUnlocks() {
        val app = RuntimeEnvironment.getApplication()
        PasswordUtil.storePassword(app, "secret1")
        runBlocking { RadioStationRepository(app).insertStation(RadioStation(name = "Kept", streamUrl = "http://k.test/")) }
        fun encryptionSwitch(main: MainActivity, on: Boolean) {
            showSettingsPage(main)
            // The switch is toggled through the password dialog, using the stored app-lock
            // password.
            switchWithPassword(main.window.decorView, R.id.settings_proxy_dependent_switch, "secret1")
            val dialog = ShadowDialog.getLatestDialog()
            // Waits until the dialog has closed and the stored encryption flag has changed.
            waitUntil { !dialog.isShowing && SecurePrefsFactory.isDatabaseEncryptionEnabled(app) == on }
            assertEquals(on, SecurePrefsFactory.isDatabaseEncryptionEnabled(app))
        }
        encryptionSwitch(Robolectric.buildActivity(MainActivity::class.java).setup().get(), true)
        // the restart: nothing is unlocked yet
        RadioDatabase.closeInstance()
        RadioDatabase.passphrase = null
        // App lock is now on, so the relaunch starts at the lock screen.
        app.getSharedPreferences("DeutsiaRadioPrefs", 0).edit().putBoolean("app_lock_enabled", true).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Until the app is unlocked, the pager has no adapter, so no page reads the database.
        assertNull(main.viewPager.adapter)
        val next = shadowOf(main).nextStartedActivity
        val auth = Robolectric.buildActivity(AuthenticationActivity::class.java, next).setup().get()
        for (password in listOf("wrong", "secret1")) {
            unlock(auth, password)
            // Only the right password finishes the lock screen.
            assertEquals(password == "secret1", auth.isFinishing)
        }
        // Hands the lock screen's result to MainActivity, which then builds its pages.
        shadowOf(main).receiveResult(next, android.app.Activity.RESULT_CANCELED, null)
        idle()
        val page = main.supportFragmentManager.fragments.filterIsInstance<app.ui2.FavoritesFragment>().single()
        waitUntil { page.adapter.stations.isNotEmpty() }
        // The station stored before encryption was switched on is still listed.
        assertEquals(listOf("Kept"), page.adapter.stations.map { it.name })
        encryptionSwitch(main, false)
        // After encryption is switched off, the station is still read back from the database.
        assertEquals(listOf("Kept"), runBlocking { RadioStationRepository(app).getAllStationsList() }.map { it.name })
        RadioDatabase.closeInstance()
    }

    @Test
    fun appearanceChosenOnTheSettingsPageAppliesAtTheStart() {
        var main = Robolectric.buildActivity(MainActivity::class.java).setup()
        fun choose(button: Int, item: Int) {
            showSettingsPage(main.get())
            main.get().supportFragmentManager.fragments.filterIsInstance<settings.SettingsFragment>().single().requireView().findViewById<View>(button).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, 0)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        }
        fun primary(context: android.content.Context, style: Int = 0) =
            context.obtainStyledAttributes(style, intArrayOf(R.attr.colorPrimary)).run { getColor(0, 0).also { recycle() } }
        // a night mode change recreates every live activity: those that earlier tests left would be recreated too
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
        try {
            // Item 2 of this setting's list must select night mode, as the relaunch below checks.
            choose(R.id.settings_stream_mode_button, 2)
            // a relaunch is a new process: the night mode and configuration start from the system's
            main.pause().stop().destroy()
            // Night mode and qualifiers are reset to the system's, so only the saved setting can
            // make the relaunch dark.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            RuntimeEnvironment.setQualifiers("notnight")
            main = Robolectric.buildActivity(MainActivity::class.java).setup()
            // The relaunched activity is in night mode although the system is not.
            assertEquals(Configuration.UI_MODE_NIGHT_YES, main.get().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
            showSettingsPage(main.get())
            main.get().findViewById<View>(R.id.settings_material_you_switch).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
            // Item 4 must apply the primary color of the Green overlay; item 5 must apply a
            // different one.
            choose(R.id.settings_color_scheme_button, 4)
            assertEquals(primary(main.get(), R.style.ThemeOverlay_I2PRadio_Green), primary(main.get()))
            choose(R.id.settings_color_scheme_button, 5)
            assertNotEquals(primary(main.get(), R.style.ThemeOverlay_I2PRadio_Green), primary(main.get()))
            choose(R.id.settings_language_button, 2)
            // Item 2 of the language list selects German.
            assertEquals("de", main.get().resources.configuration.locales[0].language)
        } finally {
            // The default night mode is process-wide, so it is reset even when an assertion fails.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }

    @Test
    fun historyOnTheSettingsPageListsTheDiscoveryStationsPlayedNewestFirst() {
        val browser = stubs.RadioBrowserServer().start()
        val registry = stubs.RadioRegistryServer().start()
        // Forgets the cached discovery view model factory before the stub URLs are stored and the
        // activity starts.
        app.discovery.forgetViewModelFactory()
        RuntimeEnvironment.getApplication().getSharedPreferences("DeutsiaRadioPrefs", 0).edit()
            .putString("radio_browser_url", browser.url).putString("radio_registry_url", registry.url).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun rows() = main.findViewById<RecyclerView>(R.id.stations_recycler_view)
        fun names() = (rows().adapter as app.discovery.DiscoveryStationAdapter).items.map { it.name }
        fun label() = main.findViewById<TextView>(R.id.results_label).text.toString()
        fun history() = runBlocking { RadioDatabase.getInstance(main).getRadioDao().loadBrowseHistory() }.map { it.stationName }
        main.viewPager.setCurrentItem(1, false)
        settle()
        // Waits until the Discover list shows at least two rows.
        waitUntil { rows().findViewHolderForAdapterPosition(1) != null }
        // Taps positions 0 and 1 in turn, waiting after each tap for its history entry, and keeps
        // the names in tap order.
        val tapped = (0..1).map { position ->
            rows().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            waitUntil { history().size > position }
            names()[position]
        }
        showSettingsPage(main)
        // The history button switches to the Discover page and lists the history there.
        main.findViewById<View>(R.id.button_play_history).performClick()
        settle()
        waitUntil { label() == "History" && names().size == 2 }
        assertEquals(1, main.viewPager.currentItem)
        assertEquals("History", label())
        // History is listed newest first, so it is the tap order reversed.
        assertEquals(tapped.reversed(), names())
        browser.stop()
        registry.stop()
        RadioDatabase.closeInstance()
    }
}
