/*
 * Starts TorService through its static start helper, runs the intent Robolectric recorded, and
 * checks both the states TorManager reports to a listener and the status view that listener
 * updates. The loop sleeps and idles the main looper while the state stays STARTING, for up to 30
 * s, so listener calls posted to that looper arrive. Destroying the service is expected to return
 * TorManager to IDLE and disconnected.
 */
package com.opensource.i2pradio.tor

import android.os.Looper
import android.widget.TextView
import app.tor.TorManager
import app.tor.TorState
import com.opensource.i2pradio.R
import com.opensource.i2pradio.ui.TorStatusView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TorServiceTest {
    @Test
    fun switchedOnGoesStartingThenConnectedAndOffStopsIt() {
        val app = RuntimeEnvironment.getApplication()
        val chip = TorStatusView(app)
        val seen = mutableListOf<TorState>()
        val listener: (TorState) -> Unit = { seen += it; chip.updateState(it) }
        TorManager.addStateListener(listener, false)

        TorService.start(app)
        // start only records the intent; the service is built from that intent and started here.
        val service = Robolectric.buildService(TorService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val deadline = System.currentTimeMillis() + 30_000
        while (TorManager.state == TorState.STARTING && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf(TorState.STARTING, TorState.CONNECTED), seen)
        // The chip title follows the last state it was given.
        assertEquals(app.getString(R.string.tor_status_connected), chip.findViewById<TextView>(R.id.txtTorTitle).text)

        service.destroy()
        TorManager.removeStateListener(listener)
        assertEquals(TorState.IDLE, TorManager.state)
        assertFalse(TorManager.isConnected())
    }
}
