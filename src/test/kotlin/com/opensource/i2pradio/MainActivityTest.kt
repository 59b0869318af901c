package com.opensource.i2pradio

import android.os.Looper
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.opensource.i2pradio.data.RadioStation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun startShowsPagesAndChips() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertNull(shadowOf(main).nextStartedActivity)
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Library", "Discover", "Now playing", "Settings"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(4, main.viewPager.adapter!!.itemCount)
        assertTrue(main.torStatusView.isShown)
        assertEquals(View.GONE, main.miniPlayerContainer.visibility)
    }

    @Test
    fun miniPlayerShowsTheStationAndCloses() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.viewModel.switchStation(RadioStation(id = 7, name = "Test FM", streamUrl = "http://localhost/s"))
        idle()
        assertEquals(View.VISIBLE, main.miniPlayerContainer.visibility)
        assertEquals("Test FM", main.miniPlayerView.titleText.text.toString())
        main.miniPlayerView.onAnimationDone!!.invoke()
        assertEquals(View.GONE, main.miniPlayerContainer.visibility)
        assertNull(main.viewModel.currentStation)
    }

    @Test
    fun chipsOpenSettingsAndCancelTheSleepTimer() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("DeutsiaRadioPrefs", 0).edit().putBoolean("force_custom_proxy", true).putInt("sleep_timer_minutes", 30).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, main.customProxyStatusView.visibility)
        main.customProxyStatusView.findViewById<View>(R.id.proxyContainer).performClick()
        assertEquals(3, main.viewPager.currentItem)
        main.sleepTimerStatusView!!.startCountdown(60_000L)
        main.sleepTimerStatusView!!.findViewById<View>(R.id.sleepTimerContainer).performClick()
        assertEquals("com.opensource.i2pradio.CANCEL_SLEEP_TIMER", shadowOf(app).nextStartedService.action)
        assertEquals(0, app.getSharedPreferences("DeutsiaRadioPrefs", 0).getInt("sleep_timer_minutes", -1))
    }
}
