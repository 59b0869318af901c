package com.opensource.i2pradio

import android.os.Looper
import android.view.View
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun startShowsPagesAndChips() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Library", "Discover", "Now playing", "Settings"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(4, main.viewPager.adapter!!.itemCount)
        assertTrue(main.torStatusView.isShown)
        assertEquals(View.GONE, main.miniPlayerContainer.visibility)
    }
}
