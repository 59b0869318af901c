/*
 * Builds the proxy picker in code: a status line on top and a column of buttons that is rebuilt
 * whenever the view model's customProxies changes. Tor and I2P always head the list, followed by
 * the saved proxies, and every button gets a ClickHandler with action 1 and its option. Other code
 * updates the line through statusMessage and locks the buttons through setControlsEnabled.
 */
package proxy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.ui2.ClickHandler
import com.opensource.i2pradio.R
import java.util.Locale

/** The quick-control proxy picker: a status line and one row (ClickHandler) per option: Tor, I2P, saved proxies. */
class ProxyFragment : Fragment() {
    val viewModel: ProxyViewModel by viewModels()
    private var statusText: TextView? = null
    private var rows: LinearLayout? = null

    /**
     * Kept even before the view exists and copied into the new TextView in onCreateView, so a
     * message set early still shows.
     */
    var statusMessage: String? = null
        set(value) {
            field = value
            statusText?.text = value
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        statusText = TextView(requireContext()).apply { text = statusMessage }.also(layout::addView)
        rows = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }.also(layout::addView)
        // Observed with the view's lifecycle, so callbacks stop once the view is destroyed; each
        // update first clears the old rows, which keeps the list free of duplicates.
        viewModel.customProxies.observe(viewLifecycleOwner) { proxies ->
            rows?.removeAllViews()
            for (option in listOf(ProxyOption(getString(R.string.tor)), ProxyOption(getString(R.string.i2p))) + proxies) {
                rows?.addView(Button(requireContext()).apply {
                    text = option.name
                    // Each button's handler gets the fragment and its own option, so the click can
                    // be traced back to the row that was pressed.
                    setOnClickListener(ClickHandler(this@ProxyFragment, 1, option))
                })
            }
        }
        return layout
    }

    /**
     * Returns without effect before the view is created; buttons added later by the observer start
     * enabled.
     */
    fun setControlsEnabled(enabled: Boolean) {
        val group = rows ?: return
        for (i in 0 until group.childCount) group.getChildAt(i).isEnabled = enabled
    }

    companion object {
        /** Saved proxies match a picked name whatever its case and surrounding spaces. */
        @JvmStatic
        fun normalizeName(name: String): String = name.trim().lowercase(Locale.ROOT)
    }
}
