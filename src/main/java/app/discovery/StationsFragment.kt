/*
 * Hosts one child fragment chosen from two preference flags that can turn off the RadioBrowser and
 * radio registry APIs. The flags are read again on view creation and on every resume, and the
 * child is replaced only when the derived mode differs from the last one. On first display,
 * onResume sees the mode already set by onViewCreated, so no second replace happens.
 */
package app.discovery

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.opensource.i2pradio.R

class StationsFragment : Fragment() {

    /**
     * Null at first, so the first check always installs a child.
     */
    private var sourceMode: SourceMode? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_stations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        updateSourceFragment()
    }

    override fun onResume() {
        super.onResume()
        updateSourceFragment()
    }

    private fun updateSourceFragment() {
        val context = context ?: return
        
        val rbDisabled = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("disable_radiobrowser_api", false)
        val rrDisabled = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("disable_radio_registry_api", false)

        // Both off gives DISABLED. One off selects the other source alone, and neither off gives
        // FULL.
        val newMode = when {
            rbDisabled && rrDisabled -> SourceMode.DISABLED
            rbDisabled -> SourceMode.RADIO_REGISTRY_ONLY
            rrDisabled -> SourceMode.RADIO_BROWSER_ONLY
            else -> SourceMode.FULL
        }

        if (newMode != sourceMode) {
            sourceMode = newMode
            val fragment: Fragment = when (newMode) {
                SourceMode.FULL -> DiscoveryFragment()
                // The full and RadioBrowser-only modes both show DiscoveryFragment.
                SourceMode.RADIO_BROWSER_ONLY -> DiscoveryFragment()
                SourceMode.RADIO_REGISTRY_ONLY -> RegistryOnlyFragment()
                SourceMode.DISABLED -> DisabledSourcesFragment()
            }
            
            // commitAllowingStateLoss lets the replace go ahead even if this runs after state has
            // been saved. The transaction may then be lost on restore.
            childFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss()
        }
    }
}
