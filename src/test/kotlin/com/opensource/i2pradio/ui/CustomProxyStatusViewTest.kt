/*
 * Saves a custom SOCKS5 proxy to preferences and checks the proxy status view's title and detail
 * for a complete setting, then for an empty host while a proxy is required.
 */
package com.opensource.i2pradio.ui

import android.view.ContextThemeWrapper
import android.widget.TextView
import app.prefs.AppPrefs
import com.opensource.i2pradio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CustomProxyStatusViewTest {
    @Test
    fun chipShowsTheSavedProxyAndWarnsWhenARequiredOneIsMissing() {
        // The theme is applied so the view's theme attributes resolve when it inflates.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_I2PRadio)
        AppPrefs.setCustomProxyHost(context, "127.0.0.1")
        AppPrefs.setCustomProxyPort(context, 9150)
        AppPrefs.setCustomProxyProtocol(context, "SOCKS5")
        val chip = CustomProxyStatusView(context)
        val title = chip.findViewById<TextView>(R.id.txtProxyTitle)

        chip.updateStatus(AppPrefs.getCustomProxyPort(context), AppPrefs.getCustomProxyHost(context), AppPrefs.getCustomProxyProtocol(context), true)
        assertEquals(context.getString(R.string.proxy_status_connected), title.text)
        // The detail shows protocol and port, with no host.
        assertEquals("SOCKS5 port: 9150", chip.findViewById<TextView>(R.id.txtProxyDetail).text)

        // The last argument true marks the proxy as required, so an empty host shows the warning
        // instead.
        chip.updateStatus(9150, "", "SOCKS5", true)
        assertEquals(context.getString(R.string.proxy_status_required), title.text)
    }
}
