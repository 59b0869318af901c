/*
 * Subclasses DiscoveryFragment and changes only view setup: after the base onViewCreated runs, the
 * view model is switched to the all-privacy scope.
 */
package app.discovery

import android.os.Bundle
import android.view.View

/**
 * The discovery page when the Radio Browser API is off: only the privacy registry's stations (Tor
 * and I2P), with the same search, play, save and share as [DiscoveryFragment].
 */
class RegistryOnlyFragment : DiscoveryFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.switchToAllPrivacy()
    }
}
