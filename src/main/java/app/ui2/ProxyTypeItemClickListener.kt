/*
 * Shows the label only when the protocol picked from the dropdown is SOCKS4, matched after
 * uppercasing, and hides it otherwise; position indexes protocols directly.
 */
package app.ui2

import android.view.View
import android.widget.AdapterView
import android.widget.TextView

class ProxyTypeItemClickListener(
    private val protocols: Array<String>,
    private val label: TextView
) : AdapterView.OnItemClickListener {
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        protocols[position].let { protocol -> label.visibility = if (protocol.uppercase() == "SOCKS4") View.VISIBLE else View.GONE }
    }
}
