/*
 * Handles a view click in one of two modes, chosen by kind. A nonzero kind treats target as a
 * ProxyFragment and argument as a ProxyOption, and starts a connection. Kind 0 treats target as a
 * holder of a GenreListAdapter and argument as an AlertDialog. In proxy mode, the status message
 * and disabled controls are set before any view-model call.
 */
package app.ui2

import com.opensource.i2pradio.R
import android.view.View
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref
import proxy.ProxyFragment
import proxy.ProxyOption
import java.util.Locale

internal class ClickHandler(
    private val target: Any,
    private val kind: Int,
    private val argument: Any,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The casts are unchecked, so a target or argument that does not fit the given kind throws
        // ClassCastException on click.
        if (kind != 0) {
            val fragment = target as ProxyFragment
            fragment.statusMessage = fragment.getString(R.string.network_all)
            fragment.setControlsEnabled(false)
            val option = argument as ProxyOption
            // Lowercasing with Locale.ROOT makes names such as "I2P" or "Tor" match whatever the
            // device locale is.
            val type = option.name.lowercase(Locale.ROOT)
            if (type == "i2p") {
                fragment.statusMessage = fragment.getString(R.string.network_i2p)
                fragment.viewModel.connectI2p()
            } else if (type == "tor") {
                fragment.statusMessage = fragment.getString(R.string.network_tor)
                fragment.viewModel.connectTor()
            } else {
                // Other options are matched against the saved proxies by normalized name.
                val proxies = fragment.viewModel.customProxies.value
                val name = option.name
                val normalizedName = ProxyFragment.normalizeName(name)
                val match = proxies?.firstOrNull { ProxyFragment.normalizeName(it.name) == normalizedName }
                // If the list is null or no name matches, the option's name is added as a new
                // proxy and no connection is started.
                if (match != null) {
                    fragment.viewModel.selectProxy(match)
                    fragment.viewModel.connect()
                } else {
                    fragment.viewModel.addProxy(name)
                }
            }
            return
        }

        // An empty holder throws instead of returning, so the adapter must be set before this
        // listener can fire.
        val adapter = (target as Ref.ObjectRef<GenreListAdapter?>).element
            ?: throw UninitializedPropertyAccessException("lateinit property adapter has not been initialized")
        // While selection mode is on, a click only clears the selection and leaves the dialog
        // open.
        if (adapter.selectionMode) {
            adapter.clearSelection()
        } else {
            (argument as AlertDialog).dismiss()
        }
    }
}
