/*
 * Handles the Save button of the custom proxy dialog. It reads seven inputs, with a fallback for
 * each one whose text is missing, and stores them all through AppPrefs. If the host is not empty,
 * it switches routing to the custom proxy: the proxy switch turns on, the embedded Tor service is
 * disabled and stopped, and both force-routing options are turned off. On every save it then
 * broadcasts a local proxy-mode change, refreshes the proxy status and shows a confirmation toast
 * unless toasts are disabled.
 */
package app.ui2;

import android.content.Context;
import com.opensource.i2pradio.R;
import settings.SettingsFragment;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import app.prefs.AppPrefs;

import com.google.android.material.textfield.TextInputEditText;


import kotlin.text.StringsKt;

public final class ProxySettingsSaveListener implements DialogInterface.OnClickListener {
    public final TextInputEditText hostInput;
    public final TextInputEditText portInput;
    public final AutoCompleteTextView typeDropdown;
    public final TextInputEditText userInput;
    public final TextInputEditText passwordInput;
    public final AutoCompleteTextView authDropdown;
    public final TextInputEditText timeoutInput;
    public final SettingsFragment owner;

    public ProxySettingsSaveListener(TextInputEditText hostInput, TextInputEditText portInput, AutoCompleteTextView typeDropdown, TextInputEditText userInput, TextInputEditText passwordInput, AutoCompleteTextView authDropdown, TextInputEditText timeoutInput, SettingsFragment settingsFragment) {
        this.hostInput = hostInput;
        this.portInput = portInput;
        this.typeDropdown = typeDropdown;
        this.userInput = userInput;
        this.passwordInput = passwordInput;
        this.authDropdown = authDropdown;
        this.timeoutInput = timeoutInput;
        this.owner = settingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        String host;
        String proxyType;
        String username;
        String password;
        String authType;
        int port;
        int timeout;
        Editable hostText = this.hostInput.getText();
        String hostValue;
        // A null Editable gives an empty host. An empty field also gives "", and an empty host
        // skips the enable block further down.
        if (hostText == null || (hostValue = hostText.toString()) == null) {
            host = "";
        } else {
            host = hostValue;
        }
        Editable portText = this.portInput.getText();
        String portValue;
        Integer parsedPort;
        // Port falls back to 8080 when the text is missing or toIntOrNull gives null.
        if (portText == null || (portValue = portText.toString()) == null || (parsedPort = StringsKt.toIntOrNull(portValue)) == null) {
            port = 8080;
        } else {
            // Any text that parses is kept as it is, e.g. "9050" gives 9050. An empty field makes
            // toIntOrNull return null, giving 8080.
            port = parsedPort.intValue();
        }
        Editable typeText = this.typeDropdown.getText();
        String typeValue;
        if (typeText == null || (typeValue = typeText.toString()) == null) {
            // Falls back to "HTTP" only when the dropdown has no Editable. A blank dropdown keeps
            // its empty string.
            proxyType = "HTTP";
        } else {
            proxyType = typeValue;
        }
        Editable userText = this.userInput.getText();
        String userValue;
        if (userText == null || (userValue = userText.toString()) == null) {
            username = "";
        } else {
            username = userValue;
        }
        Editable passwordText = this.passwordInput.getText();
        if (passwordText == null || (password = passwordText.toString()) == null) {
            // A missing password is stored as an empty string.
            password = "";
        }
        Editable authText = this.authDropdown.getText();
        String authValue;
        if (authText != null && (authValue = authText.toString()) != null) {
            authType = authValue;
        } else {
            // A missing auth choice is stored as "None".
            authType = "None";
        }
        Editable timeoutText = this.timeoutInput.getText();
        String timeoutValue;
        Integer parsedTimeout;
        // Same rule as the port, with a default of 30: "" or "abc" gives 30, and "45" gives 45.
        if (timeoutText == null || (timeoutValue = timeoutText.toString()) == null || (parsedTimeout = StringsKt.toIntOrNull(timeoutValue)) == null) {
            timeout = 30;
        } else {
            timeout = parsedTimeout.intValue();
        }
        // All seven values are written before the host test, so saving with an empty host still
        // stores the other fields without enabling the proxy.
        AppPrefs.setCustomProxyHost(this.owner.requireContext(), host);
        AppPrefs.setCustomProxyPort(this.owner.requireContext(), port);
        AppPrefs.setCustomProxyProtocol(this.owner.requireContext(), proxyType);
        AppPrefs.setCustomProxyUsername(this.owner.requireContext(), username);
        AppPrefs.setCustomProxyPassword(this.owner.requireContext(), password);
        AppPrefs.setCustomProxyAuthType(this.owner.requireContext(), authType);
        AppPrefs.setCustomProxyTimeout(this.owner.requireContext(), timeout);
        // Only the length is tested, so a host made only of spaces still counts as set.
        if (host.length() > 0) {
            AppPrefs.setCustomProxyEnabled(this.owner.requireContext(), true);
            SwitchCompat customProxySwitch = this.owner.customProxySwitch;
            if (customProxySwitch != null) {
                customProxySwitch.setChecked(true);
            }
            this.owner.setCustomProxyDetailsVisible(true);
            // Enabling the custom proxy turns embedded Tor off in three places: the preference,
            // the on-screen switch and the running service.
            AppPrefs.setEmbeddedTorEnabled(this.owner.requireContext(), false);
            SwitchCompat embeddedTorSwitch = this.owner.embeddedTorSwitch;
            if (embeddedTorSwitch != null) {
                embeddedTorSwitch.setChecked(false);
            }
            AppPrefs.stopTorService(this.owner.requireContext());
            // Both force-routing preferences are cleared together with their switches.
            // updateTorSection(false) then brings the section in line with Tor being off.
            AppPrefs.setForceTorAll(this.owner.requireContext(), false);
            AppPrefs.setForceTorExceptI2p(this.owner.requireContext(), false);
            SwitchCompat forceTorAllSwitch = this.owner.forceTorAllSwitch;
            if (forceTorAllSwitch != null) {
                forceTorAllSwitch.setChecked(false);
            }
            SwitchCompat forceTorExceptI2pSwitch = this.owner.forceTorExceptI2pSwitch;
            if (forceTorExceptI2pSwitch != null) {
                forceTorExceptI2pSwitch.setChecked(false);
            }
            this.owner.updateTorSection(false);
        }
        // Sent on every save, including one that left the proxy disabled.
        Intent intent = new Intent("com.opensource.i2pradio.PROXY_MODE_CHANGED");
        LocalBroadcastManager.getInstance(this.owner.requireContext()).sendBroadcast(intent);
        this.owner.updateCustomProxyStatus();
        // The toast shows unless toast_messages_disabled is true in the private preferences file;
        // a missing key counts as false.
        if (!this.owner.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getBoolean("toast_messages_disabled", false)) {
            Toast.makeText(this.owner.requireContext(), this.owner.getString(R.string.proxy_custom_saved_msg), Toast.LENGTH_SHORT).show();
        }
    }
}
