/*
 * Adapts RadioDatabaseQueries to a (TorState) -> Unit listener: each call builds a new
 * RadioDatabaseQueries with the stored kind and hands it the state.
 */
package startup

import app.radio.db.RadioDatabaseQueries
import app.tor.TorState

/**
 * The application's Tor state listener. Kind 1 is RadioDatabaseQueries' case 1: each state the Tor
 * manager reports drops the cached cover-art loaders, so the next image is loaded through the
 * proxy as it now stands.
 */
class StartupHelper(private val kind: Int) : (TorState) -> Unit {
    override fun invoke(state: TorState) {
        RadioDatabaseQueries(kind).invoke(state)
    }
}
