package app.tor

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class TorManagerTest {
    @Test
    fun startWithoutSocksProxyEndsInErrorAndReportsFailure() {
        TorManager.socksPort = ServerSocket(0).use { it.localPort }
        val results = mutableListOf<Boolean>()
        TorManager.start { results += it }
        val deadline = System.currentTimeMillis() + 30_000
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf(false), results)
        assertEquals(TorState.ERROR, TorManager.state)
        assertEquals("Please open InviZible and start Tor in proxy mode", TorManager.errorMessage)
        TorManager.stop()
    }
}
