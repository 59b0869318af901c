/*
 * Serves both as the click listener of several settings buttons and as the item listener of the
 * station list dialog it opens, choosing its work by the action it was built with. Dialog items
 * are passed on to the listeners of app.ui2 and app.discovery, which receive the fragment and do
 * the work. This class builds the dialogs, fills them from AppPrefs and the shared settings file,
 * and wires those listeners in. An action with no branch does nothing when clicked.
 */
package settings

import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import app.discovery.DialogChoiceListener
import app.discovery.DiscoveryFragment
import app.image.ExportFormat
import app.prefs.AppPrefs
import app.tor.TorManager
import app.tor.TorState
import app.ui2.ConnectClickListener
import app.ui2.SettingsDialogClickHandler
import app.ui2.ProxySettingsSaveListener
import app.ui2.ProxyTypeItemClickListener
import app.ui2.RekeyClickListener
import app.ui2.SettingsDialogClickListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.opensource.i2pradio.MainActivity
import com.opensource.i2pradio.R

/**
 * Buttons of the settings page that open a dialog or act at once. action 1 is the recording
 * folder, 6 the station import/export list, 8 the Tor action button, 9 the app-lock button and 11 the
 * custom proxy editor; 7, the history button, moves MainActivity's pager to the discovery page and
 * makes that page's quick-browse history choice. The about and update buttons (0, 2-5) have no
 * target in this build. action 10 asks for the current, new and
 * confirmed password and hands them to app.ui2.RekeyClickListener, which also re-keys an
 * encrypted database.
 */
class SettingsClickListener(private val fragment: SettingsFragment, private val action: Int) :
    View.OnClickListener, DialogInterface.OnClickListener {

    override fun onClick(view: View?) {
        // requireContext throws when the fragment is detached, so a click after detachment fails
        // here before any branch runs.
        val ctx = fragment.requireContext()
        when (action) {
            1 -> {
                // Read straight from the shared settings file, the same one the registry client
                // reads; null means no folder has been picked.
                val current = ctx.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                    .getString("recording_directory_uri", null)
                // With a folder set, item 1 clears it and item 2 picks another; without one, item
                // 1 picks a folder.
                val items = if (current != null) {
                    arrayOf(fragment.getString(R.string.settings_recording_folder_default), fragment.getString(R.string.settings_recording_folder_clear), fragment.getString(R.string.settings_recording_folder_choose))
                } else {
                    arrayOf(fragment.getString(R.string.settings_recording_folder_default), fragment.getString(R.string.settings_recording_folder_choose))
                }
                // The current value goes along to SettingsDialogClickHandler because the meaning
                // of each position depends on whether a folder is set.
                MaterialAlertDialogBuilder(ctx)
                    .setTitle(R.string.select_recording_directory)
                    .setItems(items, SettingsDialogClickHandler(fragment, current, 1))
                    .show()
            }
            // This list's items are answered by this same object's DialogInterface onClick below,
            // so their order fixes the which values 0 to 3.
            6 -> MaterialAlertDialogBuilder(ctx)
                .setTitle(R.string.settings_station_cache_title)
                .setItems(
                    arrayOf(
                        fragment.getString(R.string.settings_import_file),
                        fragment.getString(R.string.settings_export_file),
                        fragment.getString(R.string.settings_import_tor),
                        fragment.getString(R.string.settings_import_i2p)
                    ),
                    this
                )
                .show()
            // Connected stops the service, and any other state starts it; a start while Tor is
            // still starting is ignored by TorService's onStartCommand.
            8 -> if (TorManager.state == TorState.CONNECTED) {
                AppPrefs.stopTorService(ctx)
            } else {
                AppPrefs.startTorService(ctx)
            }
            // Does nothing when the fragment's activity is not MainActivity; the page switch runs
            // without animation.
            7 -> (fragment.activity as? MainActivity)?.let { main ->
                main.viewPager.setCurrentItem(1, false)
                // The pager makes the page ("f1") when it lays it out; the page adds its child after that.
                main.viewPager.post {
                    // Gives up without a message when the pager has not made the page by the time
                    // the post runs.
                    val page = main.supportFragmentManager.findFragmentByTag("f1") ?: return@post
                    // Runs queued child transactions so that the discovery fragment is attached
                    // before it is looked up.
                    page.childFragmentManager.executePendingTransactions()
                    val discovery = page.childFragmentManager.findFragmentById(R.id.fragment_container) as? DiscoveryFragment
                    // Sends the choice as though item 4 had been picked in that page's dialog,
                    // with no dialog instance.
                    discovery?.let { DialogChoiceListener(it, 0).onClick(null, 4) }
                }
            }
            // Toggling the switch changes it just as a tap would, and nothing happens while it is
            // null.
            9 -> fragment.appLockSwitch?.toggle()
            10 -> showChangePasswordDialog(ctx)
            11 -> showProxyDialog(ctx)
        }
    }

    /**
     * The fields go to RekeyClickListener as views, not text, so it reads whatever they hold when
     * OK is pressed; Cancel only closes the dialog.
     */
    private fun showChangePasswordDialog(ctx: Context) {
        val (currentLayout, current) = passwordField(ctx, R.string.app_lock_current_password_hint)
        val (newLayout, new) = passwordField(ctx, R.string.app_lock_new_password_hint)
        val (confirmLayout, confirm) = passwordField(ctx, R.string.app_lock_confirm_password_hint)
        val fields = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            addView(currentLayout)
            addView(newLayout)
            addView(confirmLayout)
        }
        MaterialAlertDialogBuilder(ctx)
            .setTitle(R.string.settings_app_lock_change_password)
            .setView(fields)
            .setPositiveButton(android.R.string.ok, RekeyClickListener(current, new, confirm, fragment, 1))
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Items of the station list dialog (action 6). */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // which is the position in the action 6 list: import, export, then the Tor and I2P
        // sources; any position past 2 counts as I2P.
        when (which) {
            // Import passes its own which (0) on to SettingsDialogClickListener with mode 1.
            0 -> SettingsDialogClickListener(fragment, 1).onClick(dialog, which)
            1 -> {
                // The export list follows ExportFormat's declared order, and the same array goes
                // to the handler so that a picked position maps back to its format.
                val formats = ExportFormat.entries.toTypedArray()
                MaterialAlertDialogBuilder(fragment.requireContext())
                    .setTitle(R.string.settings_export_format_title)
                    .setItems(formats.map { it.label }.toTypedArray(), SettingsDialogClickHandler(formats, fragment))
                    .show()
            }
            2 -> fragment.selectStationSource("tor")
            else -> fragment.selectStationSource("i2p")
        }
    }

    /**
     * Returns both the wrapper, which goes into the dialog's column, and the text field, which the
     * OK listener reads.
     */
    private fun passwordField(ctx: Context, hint: Int): Pair<TextInputLayout, TextInputEditText> {
        val layout = TextInputLayout(ctx)
        layout.hint = fragment.getString(hint)
        layout.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
        val edit = TextInputEditText(ctx).apply {
            // The password variation takes effect only combined with TYPE_CLASS_TEXT; the toggle
            // icon set above lets the user reveal the text.
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        layout.addView(edit)
        return layout to edit
    }

    private fun showProxyDialog(ctx: Context) {
        // Inflated with no parent, because the dialog takes the view through setView.
        val dialogView = fragment.layoutInflater.inflate(R.layout.dialog_proxy_settings, null)
        val host = dialogView.findViewById<TextInputEditText>(R.id.proxy_host_input)
        val port = dialogView.findViewById<TextInputEditText>(R.id.proxy_port_input)
        val protocol = dialogView.findViewById<AutoCompleteTextView>(R.id.proxy_protocol_input)
        val socks4Note = dialogView.findViewById<TextView>(R.id.proxy_socks4_note)
        val username = dialogView.findViewById<TextInputEditText>(R.id.proxy_username_input)
        val password = dialogView.findViewById<TextInputEditText>(R.id.proxy_password_input)
        val auth = dialogView.findViewById<AutoCompleteTextView>(R.id.proxy_auth_input)
        val timeout = dialogView.findViewById<TextInputEditText>(R.id.proxy_timeout_input)
        val testButton = dialogView.findViewById<MaterialButton>(R.id.proxy_test_button)
        val status = dialogView.findViewById<TextView>(R.id.proxy_test_status)

        // The fixed choices of the two drop-downs; stored values are written into the fields as
        // text, so a stored value outside these lists still shows.
        val protocols = arrayOf("HTTP", "HTTPS", "SOCKS4", "SOCKS5")
        val authTypes = arrayOf("None", "Basic", "Digest")
        host.setText(AppPrefs.getCustomProxyHost(ctx))
        port.setText(AppPrefs.getCustomProxyPort(ctx).toString())
        // Passing false turns filtering off, so the drop-down opens with every protocol listed
        // rather than only those matching the stored text.
        protocol.setText(AppPrefs.getCustomProxyProtocol(ctx), false)
        protocol.setAdapter(ArrayAdapter(ctx, android.R.layout.simple_list_item_1, protocols))
        // ProxyTypeItemClickListener gets the same protocols array, so a picked position maps back
        // to its protocol when the SOCKS4 note is updated.
        protocol.onItemClickListener = ProxyTypeItemClickListener(protocols, socks4Note)
        username.setText(AppPrefs.getCustomProxyUsername(ctx))
        password.setText(AppPrefs.getCustomProxyPassword(ctx))
        auth.setText(AppPrefs.getCustomProxyAuthType(ctx), false)
        auth.setAdapter(ArrayAdapter(ctx, android.R.layout.simple_list_item_1, authTypes))
        timeout.setText(AppPrefs.getCustomProxyTimeout(ctx).toString())
        testButton.setOnClickListener(ConnectClickListener(host, port, protocol, username, password, auth, status, fragment, testButton))

        // Only Save hands the fields, including the timeout the test button doesn't get, to
        // ProxySettingsSaveListener; Reset goes to SettingsDialogClickListener with mode 2, and
        // Cancel closes without saving anything.
        MaterialAlertDialogBuilder(ctx)
            .setTitle(R.string.proxy_custom_dialog_title)
            .setView(dialogView)
            .setPositiveButton(R.string.proxy_custom_save, ProxySettingsSaveListener(host, port, protocol, username, password, auth, timeout, fragment))
            .setNeutralButton(R.string.proxy_custom_reset, SettingsDialogClickListener(fragment, 2))
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
