/*
 * Drives TorManager.start against a chosen SOCKS port and checks the resulting state. Without a
 * listening proxy, the start callback reports false once, the state becomes ERROR and the fixed
 * hint message is set. With a stub SOCKS5 proxy the start completes, and a status broadcast then
 * replaces the host and port and marks the state CONNECTED. Both tests poll the main looper,
 * because the callback and the broadcast run there. They stop TorManager afterwards, since its
 * state is shared across tests.
 */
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
        // Binding port 0 picks a free port, and closing the socket at once leaves nothing
        // listening on it.
        TorManager.socksPort = ServerSocket(0).use { it.localPort }
        val results = mutableListOf<Boolean>()
        TorManager.start { results += it }
        val deadline = System.currentTimeMillis() + 30_000
        // Polls for up to 30 s, idling the main looper each round so the callback posted there can
        // run.
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf(false), results)
        assertEquals(TorState.ERROR, TorManager.state)
        assertEquals("Please open InviZible and start Tor in proxy mode", TorManager.errorMessage)
        TorManager.stop()
    }

    @Test
    fun anOrbotOnBroadcastSetsHostAndPort() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        TorManager.init(app)
        val socks = stubs.Socks5Proxy()
        TorManager.socksPort = socks.start()
        val results = mutableListOf<Boolean>()
        TorManager.start { results += it }
        val deadline = System.currentTimeMillis() + 30_000
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // An ON status broadcast carrying its own host and port must override the port the stub
        // proxy was started on.
        app.sendBroadcast(android.content.Intent("org.torproject.android.intent.action.STATUS")
            .putExtra("org.torproject.android.intent.extra.STATUS", "ON")
            .putExtra("org.torproject.android.intent.extra.SOCKS_PROXY_HOST", "127.0.0.2")
            .putExtra("org.torproject.android.intent.extra.SOCKS_PROXY_PORT", 9150))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("127.0.0.2" to 9150, TorManager.socksHost to TorManager.socksPort)
        assertEquals(TorState.CONNECTED, TorManager.state)
        TorManager.stop()
        socks.stop()
        // socksHost stays changed on the shared TorManager, so it is set back for later tests.
        TorManager.socksHost = "127.0.0.1"
    }
}
