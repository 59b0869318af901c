package startup

import android.util.Log
import app.tor.TorState

/** The application's Tor state listener: kind 1 logs each state the Tor manager reports. */
class StartupHelper(private val kind: Int) : (TorState) -> Unit {
    override fun invoke(state: TorState) {
        if (kind == 1) Log.i("I2PRadioApplication", "Tor state: $state")
    }
}
