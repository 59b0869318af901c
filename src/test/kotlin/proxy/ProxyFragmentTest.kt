/*
 * Opens ProxyFragment in a bare activity and picks each kind of option row through the same
 * ClickHandler path the list uses. Effects are read from the view model's application: the started
 * service and the shared preferences file. Tor must start TorService, I2P must bring I2PManager to
 * CONNECTED, and a custom host:port is first stored and then enabled in place of Tor. I2PManager
 * is global, so its state and port are put back before the custom-proxy steps.
 */
package proxy

import androidx.appcompat.app.AppCompatActivity
import app.i2p.I2PManager
import app.i2p.I2PState
import app.ui2.ClickHandler
import com.opensource.i2pradio.tor.TorService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ProxyFragmentTest {
    @Test
    fun optionRowsStartTorCheckI2pAddAndConnectCustomProxies() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = ProxyFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.requireView()
        // AndroidViewModelFactory keeps the first test's Application, so effects are read where the view model made them.
        val context = fragment.viewModel.getApplication<android.app.Application>()
        val prefs = context.getSharedPreferences("DeutsiaRadioPrefs", 0)
        fun pick(name: String) = ClickHandler(fragment, 1, ProxyOption(name)).onClick(view)

        pick("Tor")
        assertEquals(TorService::class.java.name, shadowOf(context).nextStartedService.component?.className)
        assertTrue(prefs.getBoolean("embedded_tor_enabled", false))

        // A socket bound to a free port only listens and never answers. The poll stays inside use
        // so the port stays open the whole time, up to ten seconds in 20 ms steps.
        ServerSocket(0).use { i2pProxy ->
            I2PManager.proxyPort = i2pProxy.localPort
            pick("I2P")
            val deadline = System.currentTimeMillis() + 10_000
            while (I2PManager.state != I2PState.CONNECTED && System.currentTimeMillis() < deadline) Thread.sleep(20)
        }
        assertEquals(I2PState.CONNECTED, I2PManager.state)
        // The manager's state and port are shared by every test, so they return to DISCONNECTED
        // and the I2P default port.
        I2PManager.state = I2PState.DISCONNECTED
        I2PManager.proxyPort = app.data.radio.ProxyType.I2P.defaultPort

        pick("localhost:3128")
        assertEquals("localhost" to 3128, prefs.getString("custom_proxy_host", "") to prefs.getInt("custom_proxy_port", 0))
        assertFalse(prefs.getBoolean("custom_proxy_enabled", false))
        // Picking the same address again, padded and in other case, is what turns the custom proxy
        // on and embedded Tor off.
        pick(" LocalHost:3128 ")
        assertTrue(prefs.getBoolean("custom_proxy_enabled", false))
        assertFalse(prefs.getBoolean("embedded_tor_enabled", true))
    }
}
