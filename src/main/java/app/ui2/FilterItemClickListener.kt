/*
 * Reacts to a pick in the proxy dropdown by comparing the chosen label with localized strings and
 * showing or hiding the proxy field group, the custom proxy view and the fragment's advanced
 * layout. The branches are tested in order, so the first match wins. Any label that matches none
 * of the named choices is parsed as a proxy, and its host and port fill the inputs.
 */
package app.ui2

import android.view.View
import android.widget.AdapterView
import com.google.android.material.textfield.TextInputEditText
import com.opensource.i2pradio.R
import proxy.ProxyParser

class FilterItemClickListener(
    val options: Array<String>,
    val fragment: StationEditDialogFragment,
    val proxyFieldsView: View,
    val customProxyView: View?,
    val customEnabled: Boolean,
    val hostInput: TextInputEditText,
    val portInput: TextInputEditText
) : AdapterView.OnItemClickListener {
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // The position indexes options directly, so the array must hold the same entries, in the
        // same order, as the dropdown.
        val selected = options[position]
        when {
            selected == fragment.getString(R.string.proxy_none) -> {
                proxyFieldsView.visibility = View.GONE
                customProxyView?.visibility = View.GONE
                fragment.advancedLayout?.visibility = View.GONE
            }

            // The custom branch applies only when customEnabled is true.
            selected == fragment.getString(R.string.proxy_custom) && customEnabled -> {
                customProxyView?.visibility = View.VISIBLE
                proxyFieldsView.visibility = View.GONE
                fragment.advancedLayout?.visibility = View.GONE
            }

            // Manual entry clears the host, restores the default port text and resets the codec,
            // auth and timeout fields before the user types.
            selected == fragment.getString(R.string.proxy_manual) -> {
                customProxyView?.visibility = View.GONE
                proxyFieldsView.visibility = View.VISIBLE
                fragment.advancedLayout?.visibility = View.VISIBLE
                hostInput.setText("")
                portInput.setText(fragment.getString(R.string.proxy_default_port))
                fragment.codecDropdown?.setText(fragment.getString(R.string.codec_unknown), false)
                fragment.proxyAuthDropdown?.setText(fragment.getString(R.string.proxy_none), false)
                fragment.proxyTimeoutInput?.setText(fragment.getString(R.string.additional_tags_hint))
            }

            else -> {
                // An ordinary proxy entry shows the host and port fields but keeps the advanced
                // options hidden.
                customProxyView?.visibility = View.GONE
                proxyFieldsView.visibility = View.VISIBLE
                fragment.advancedLayout?.visibility = View.GONE
                val proxy = ProxyParser.parseToProxy(selected)
                hostInput.setText(proxy.host)
                portInput.setText(proxy.port.toString())
            }
        }
    }
}
