/*
 * Reads the proxy form when the connect button is clicked and checks that a host was entered. It
 * then either shows an error or starts a proxy test off the main thread. The status text turns red
 * for the empty-host error and orange while testing. The button is disabled before the test
 * launches, and both the button and the status view are passed to ProxyTestJob.
 */
package app.ui2

import settings.SettingsFragment
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.opensource.i2pradio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

class ConnectClickListener(
    val hostInput: TextInputEditText,
    val portInput: TextInputEditText,
    val protocolInput: AutoCompleteTextView,
    val usernameInput: TextInputEditText,
    val passwordInput: TextInputEditText,
    val typeInput: AutoCompleteTextView,
    val statusText: TextView,
    val owner: SettingsFragment,
    val connectButton: MaterialButton
) : View.OnClickListener {

    override public fun onClick(view: View?) {
        val hostStr = hostInput.text?.toString() ?: ""

        // Empty or non-numeric port text falls back to 8080; for example, "abc" gives 8080.
        val port: Int = portInput.text?.toString()?.let { it.toIntOrNull() } ?: 8080

        // Locale.ROOT keeps the uppercasing independent of the device language; for example,
        // "http" becomes "HTTP".
        val protocolStr = protocolInput.text?.toString()?.uppercase(Locale.ROOT) ?: "HTTP"

        val username = usernameInput.text?.toString() ?: ""
        val password = passwordInput.text?.toString() ?: ""
        val proxyType = typeInput.text?.toString()?.uppercase(Locale.ROOT) ?: "NONE"

        val statusText = this.statusText
        val owner = this.owner
        val connectButton = this.connectButton

        // Only a zero-length host is rejected, so a host of spaces passes and is tested.
        if (hostStr.length == 0) {
            statusText.setText(owner.getString(R.string.proxy_error_empty))

            statusText.setTextColor(owner.getResources().getColor(android.R.color.holo_red_dark, null))
            statusText.setVisibility(View.VISIBLE)
        } else {
            statusText.setText(owner.getString(R.string.proxy_testing))

            statusText.setTextColor(owner.getResources().getColor(android.R.color.holo_orange_dark, null))
            statusText.setVisibility(View.VISIBLE)
            // Disabled so that further clicks can't launch another test while this one is pending.
            connectButton.setEnabled(false)

            // lifecycleScope cancels the test when the fragment's lifecycle ends, and
            // Dispatchers.IO runs it off the main thread.
            val scope = owner.lifecycleScope
            val testJob = ProxyTestJob(owner, hostStr, port, protocolStr, username, password, proxyType, connectButton, statusText)
            scope.launch(Dispatchers.IO) { testJob() }
        }
    }
}
