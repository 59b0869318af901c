/*
 * Builds and runs an Android settings screen whose controls read and write flags in one private
 * shared-preferences file. Each control is wired to a listener object built from the fragment and
 * a numeric selector, and the screen also shows live state from Tor, RadioService and local
 * broadcasts. onCreateView inflates the layout, stores views in fields, loads saved values,
 * optionally starts embedded Tor, queues a first Tor refresh and binds to RadioService. onResume
 * and onPause register and unregister the Tor, preference and broadcast listeners as matching
 * pairs, and onDestroyView drops queued callbacks and the service binding. The update methods
 * recompute a label or a visibility from stored state and can be called again at any time, and the
 * companion object holds sleep timer picker helpers and an app restart routine.
 */
package settings

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import app.controllers.ServiceBinder
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.biometric.BiometricManager
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.opensource.i2pradio.R
import com.opensource.i2pradio.RadioService
import com.opensource.i2pradio.tor.TorService
import com.opensource.i2pradio.ui.CustomProxyStatusView
import util.formatDuration
import app.image.ExportFormat
import app.ui2.DelayedAction
import app.ui2.DialogClickHandler
import app.ui2.NetworkSetupJob
import app.ui2.PlaybackStateListener
import app.ui2.PreferenceChangeListener
import app.ui2.RadioViewModel
import app.ui2.RepositoryRefreshCoroutine
import app.ui2.SettingsCheckedChangeListener
import app.ui2.SettingsClickListener as SettingsButtonListener
import app.ui2.SettingsDialogClickListener
import app.ui2.SettingsToggleListener
import app.ui2.StatusReceiver
import app.ui2.UriResultListener
import app.ui2.syncStations
import com.opensource.i2pradio.data.RadioStation
import radio.registry.RadioRegistryRepository
import app.data.radio.RadioStationRepository
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.security.PasswordUtil
import app.security.SecurePrefsFactory
import app.tor.TorManager
import app.tor.TorState
import app.prefs.AppPrefs

class SettingsFragment : Fragment() {

    /**
     * activityViewModels scopes the model to the host activity, so every fragment of that activity
     * shares this same RadioViewModel instance.
     */
    val viewModel by activityViewModels<RadioViewModel>()
    @JvmField var uiState: ExportFormat? = null
    // Tor UI
    var torRow: View? = null
    var torStatusIcon: ImageView? = null
    var torStatusTitle: TextView? = null
    var torStatusSubtitle: TextView? = null
    var torActionButton: MaterialButton? = null
    /**
     * Holds the embedded_tor_enabled preference. Its checked state also decides whether the Tor
     * detail rows are visible at the end of onCreateView.
     */
    @JvmField
    var embeddedTorSwitch: MaterialSwitch? = null

    // Tor detail rows (shown when embedded Tor is enabled)
    @JvmField
    var forceTorAllSwitch: MaterialSwitch? = null
    @JvmField
    var forceTorExceptI2pSwitch: MaterialSwitch? = null
    /**
     * Both detail rows are shown or hidden together, once by updateTorSection and again after the
     * force toggles have been initialized.
     */
    var torDetailsRowA: View? = null
    var torDetailsRowB: View? = null

    // Settings container and card margins
    var settingsContainer: LinearLayout? = null
    /**
     * Pixel sizes read from dimension resources in onCreateView. getDimensionPixelSize has already
     * converted them for screen density and rounded them to whole pixels.
     */
    var cardMarginTop: Int = 0
    var cardMarginBottom: Int = 0

    @JvmField val exportLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("*/*"), UriResultListener(this, 1))
    @JvmField val docTreeLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree(), UriResultListener(this, 2))
    @JvmField val importLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument(), UriResultListener(this, 0))

    // Sleep timer UI
    var sleepTimerButton: MaterialButton? = null
    /**
     * Non-null only while the binding is connected. Before the connection and after a disconnect,
     * updateSleepTimerButton reads the remaining time as zero.
     */
    @JvmField
    var radioService: RadioService? = null
    /**
     * Guards unbindService in onDestroyView, because unbinding a connection that is not bound
     * throws.
     */
    var serviceBound = false

    /**
     * Binding is requested at the very end of onCreateView. The callbacks therefore arrive later
     * on the main thread, after the sleep timer label has already been drawn once.
     */
    val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Stores the service exposed by the binder. The label refresh on the next line reads
            // this field, so the assignment has to come first.
            radioService = (service as ServiceBinder).service
            serviceBound = true
            // The first drawing in onCreateView ran with no service and showed the idle text, so
            // this redraw picks up a timer that is already running. sleepTimerButton is null after
            // onDestroyView, so a late connection skips the redraw.
            sleepTimerButton?.let { updateSleepTimerButton(it) }
        }

        // Clears the service reference so later label updates fall back to the idle text instead
        // of calling into a dead service.
        override fun onServiceDisconnected(name: ComponentName?) {
            radioService = null
            serviceBound = false
        }
    }

    // Recording UI
    var recordingFolderText: TextView? = null
    var recordingFolderButton: MaterialButton? = null
    var recordAcrossSwitch: MaterialSwitch? = null
    @JvmField
    var recordAcrossRow: View? = null
    @JvmField
    var recordAllSwitch: MaterialSwitch? = null

    // About page buttons
    var githubButton: MaterialButton? = null
    var reportButton: MaterialButton? = null
    var supportButton: MaterialButton? = null
    var licenseButton: MaterialButton? = null
    var versionText: TextView? = null
    var buildText: TextView? = null

    /**
     * Assigned in onCreateView. Any use before that throws UninitializedPropertyAccessException.
     */
    lateinit var repository: RadioStationRepository
    /**
     * Built on first access and not at construction, because requireContext throws until the
     * fragment is attached. The instance is then kept for the fragment's lifetime.
     */
    val registryRepository by lazy { RadioRegistryRepository(requireContext()) }

    // Custom Proxy UI
    @JvmField
    var customProxySwitch: MaterialSwitch? = null
    var customProxyDetailsRow: View? = null
    var customProxyEditButton: MaterialButton? = null
    @JvmField
    var forceCustomProxySwitch: MaterialSwitch? = null
    @JvmField
    var forceCustomProxyExceptSwitch: MaterialSwitch? = null
    var proxyStatusView: CustomProxyStatusView? = null

    // Bandwidth monitoring
    var totalBandwidthText: TextView? = null
    var sessionBandwidthText: TextView? = null

    /**
     * The two receivers are told apart by the tags 0 and 1. onResume registers them for the
     * bandwidth and sleep timer broadcast actions, and onPause unregisters them.
     */
    val bandwidthReceiver = StatusReceiver(this, 0)
    val sleepTimerReceiver = StatusReceiver(this, 1)

    // App Lock
    var appLockEnableButton: MaterialButton? = null
    @JvmField
    var appLockSwitch: MaterialSwitch? = null
    var appLockSetupButton: MaterialButton? = null
    var biometricRow: View? = null
    var biometricSwitch: MaterialSwitch? = null
    var authRow: View? = null
    var requireAuthSwitch: MaterialSwitch? = null

    // Proxy-dependent downloads
    var proxyDependentSwitch: MaterialSwitch? = null

    // API disable toggles
    var disableRadioBrowserSwitch: MaterialSwitch? = null
    var disableRadioRegistrySwitch: MaterialSwitch? = null
    var disableCoverArtSwitch: MaterialSwitch? = null
    var apiDisabledNote: TextView? = null

    // Android Auto access
    @JvmField
    var androidAutoSwitch: MaterialSwitch? = null
    var androidAutoNote: TextView? = null
    var androidAutoRowTop: View? = null
    var androidAutoRowBottom: View? = null
    @JvmField
    var allowProxyStationsSwitch: MaterialSwitch? = null
    var androidAutoSection: View? = null
    var settingsScroll: ScrollView? = null

    // Cached station list
    @JvmField var stationList: ArrayList<RadioStation>? = null

    // Tor state listener
    val torStateListener: (TorState) -> Unit = PlaybackStateListener(this, 0)

    // Time the view was created
    @JvmField
    var viewCreatedAt = 0L

    // Tor state when the view was created
    @JvmField
    var initialTorState: TorState? = null

    // Last Tor state shown
    @JvmField
    var lastTorState: TorState? = null

    /**
     * Queues work on the main thread. Only refreshRunnable is posted to it here, and onDestroyView
     * removes just that runnable.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Posted once from onCreateView with a delay of 0 or 100 ms, depending on the Tor state when
     * the view is created.
     */
    @JvmField val refreshRunnable = DelayedAction(this, 1)
    /**
     * Also bound to the main looper. onDestroyView clears every callback and message on it with
     * removeCallbacksAndMessages(null), so nothing queued here can run after the view is gone.
     */
    val delayHandler = Handler(Looper.getMainLooper())
    /**
     * SharedPreferences keeps registered change listeners only weakly, so this field keeps the
     * listener alive between registration in onResume and removal in onPause.
     */
    val prefsListener = PreferenceChangeListener(this)

    /**
     * Wires every control in one pass. For preference-backed controls the saved value is applied
     * before the listener is attached, so loading does not fire a change handler. The force-Tor
     * toggles are the exception and use a shared flag instead. The root is inflated without
     * attaching it (attachToRoot is false) and is returned for the framework to attach.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val root = inflater.inflate(R.layout.fragment_settings, container, false)

        // Bind views
        val streamModeButton = root.findViewById<MaterialButton>(R.id.settings_stream_mode_button)
        val colorSchemeButton =
            root.findViewById<MaterialButton>(R.id.settings_color_scheme_button)
        val languageButton = root.findViewById<MaterialButton>(R.id.settings_language_button)
        val stationCacheButton = root.findViewById<MaterialButton>(R.id.button_station_cache)
        val materialYouSwitch =
            root.findViewById<MaterialSwitch>(R.id.settings_material_you_switch)
        val materialYouSection = root.findViewById<View>(R.id.settings_materialyou_section)

        embeddedTorSwitch = root.findViewById(R.id.settings_embedded_tor_switch)
        torRow = root.findViewById(R.id.settings_tor_row)

        torStatusIcon = root.findViewById(R.id.tor_status_icon)
        torStatusTitle = root.findViewById(R.id.tor_status_title)
        torStatusSubtitle = root.findViewById(R.id.tor_status_subtitle)
        torActionButton = root.findViewById(R.id.tor_action_button)

        forceTorAllSwitch = root.findViewById(R.id.settings_force_tor_all_switch)
        forceTorExceptI2pSwitch =
            root.findViewById(R.id.settings_force_tor_except_i2p_switch)
        torDetailsRowA = root.findViewById(R.id.settings_tor_details_row_a)
        torDetailsRowB = root.findViewById(R.id.settings_tor_details_row_b)

        settingsContainer = root.findViewById(R.id.settings_container)
        // Both margins are read once here and stay fixed for the lifetime of the view.
        cardMarginTop = resources.getDimensionPixelSize(R.dimen.settings_card_margin_top)
        cardMarginBottom = resources.getDimensionPixelSize(R.dimen.settings_card_margin_bottom)

        // Observing with viewLifecycleOwner stops updates at onDestroyView, so a recreated view
        // registers a fresh observer rather than stacking up old ones.
        viewModel.selectedStation.observe(viewLifecycleOwner, PlaybackStateListener(this, 1))

        // Material You toggle (Android 12+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Build.VERSION_CODES.S is API 31. Only from that level is the Material You section
            // shown and given a value and a listener.
            materialYouSection?.visibility = View.VISIBLE
            // Defaults to true when the key has never been written, so on a fresh install the
            // color scheme button starts disabled.
            materialYouSwitch?.isChecked = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                .getBoolean("material_you_enabled", true)

            // Color scheme can only be chosen while Material You is off
            colorSchemeButton.isEnabled = materialYouSwitch?.isChecked != true

            // The listener is given the color scheme button, so it can change that button when the
            // switch flips.
            materialYouSwitch?.setOnCheckedChangeListener(SettingsToggleListener(this, colorSchemeButton, 2))
        } else {
            // Below API 31 the section is hidden, and its switch is neither loaded nor given a
            // listener.
            materialYouSection?.visibility = View.GONE
        }

        // Toast messages switch
        val toastMsgsSwitch = root.findViewById<MaterialSwitch>(R.id.settings_toast_messages_switch)
        // The switch shows the stored toast_messages_disabled flag directly, so checked means the
        // flag is true. The default is false.
        toastMsgsSwitch?.isChecked = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("toast_messages_disabled", false)
        toastMsgsSwitch?.setOnCheckedChangeListener(SettingsCheckedChangeListener(this, 2))

        // Set translated current mode
        updateStreamModeLabel(streamModeButton)
        // SettingsButtonListener is the alias under which app.ui2.SettingsClickListener is
        // imported, built with a button and a selector. The plain SettingsClickListener(this, n)
        // calls in this file therefore resolve to a different declaration, because the imported
        // class is visible only under its alias.
        streamModeButton.setOnClickListener(SettingsButtonListener(this, streamModeButton, 0))

        // Color scheme button
        updateColorSchemeLabel(colorSchemeButton)
        colorSchemeButton.setOnClickListener(SettingsButtonListener(this, colorSchemeButton, 1))

        // Language button
        updateLanguageLabel(languageButton)
        languageButton.setOnClickListener(SettingsButtonListener(this, languageButton, 2))

        // Station cache button
        stationCacheButton.setOnClickListener(SettingsClickListener(this, 6))

        // History button
        val historyButton = root.findViewById<MaterialButton>(R.id.button_play_history)
        historyButton.setOnClickListener(SettingsClickListener(this, 7))

        // Sleep timer UI
        val sleepButton = root.findViewById<MaterialButton>(R.id.settings_sleep_timer_button)
        // Kept in a field so that the service connection, onResume and the sleep timer receiver
        // path can redraw it later. onDestroyView sets it back to null.
        sleepTimerButton = sleepButton
        // At this point radioService is normally still null, so this first drawing shows the plain
        // sleep timer text.
        updateSleepTimerButton(sleepButton)
        sleepButton.setOnClickListener(SettingsButtonListener(this, sleepButton, 3))

        // Reconnect duration UI
        val reconnectButton = root.findViewById<MaterialButton>(R.id.settings_reconnect_duration_button)
        // Sets the label before the click listener is attached, so the button never shows its raw
        // layout text after it becomes interactive.
        updateReconnectLabel(reconnectButton)
        reconnectButton.setOnClickListener(SettingsButtonListener(this, reconnectButton, 4))

        // Check for updates button
        val checkUpdatesButton = root.findViewById<MaterialButton>(R.id.button_check_for_updates)
        checkUpdatesButton.setOnClickListener(SettingsClickListener(this, 0))

        // Recording folder button
        recordingFolderText = root.findViewById(R.id.settings_recording_folder_text)
        recordingFolderButton = root.findViewById(R.id.settings_recording_folder_button)
        // Called before the folder button gets its listener, so a stored folder name appears as
        // soon as the view is shown.
        updateRecordingFolderLabel()
        recordingFolderButton?.setOnClickListener(SettingsClickListener(this, 1))

        // Recording across stations
        recordAcrossSwitch = root.findViewById(R.id.settings_recording_across_switch)
        recordAcrossRow = root.findViewById(R.id.settings_recording_across_row)
        recordAllSwitch = root.findViewById(R.id.settings_recording_all_switch)
        // Both recording flags default to false. Each one is read separately from the same
        // preferences file.
        val recordAcrossEnabled = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("record_across_stations", false)
        val recordAllEnabled = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("record_all_stations", false)
        recordAcrossSwitch?.isChecked = recordAcrossEnabled
        recordAllSwitch?.isChecked = recordAllEnabled
        // The across-stations row is visible only while record_across_stations is on.
        // record_all_stations is still loaded into its switch when the row is hidden.
        recordAcrossRow?.visibility = if (recordAcrossEnabled) View.VISIBLE else View.GONE

        recordAcrossSwitch?.setOnCheckedChangeListener(SettingsCheckedChangeListener(this, 0))
        recordAllSwitch?.setOnCheckedChangeListener(SettingsCheckedChangeListener(this, 1))

        // Must be assigned before the coroutine below is launched, since that coroutine is built
        // with this fragment.
        repository = RadioStationRepository(requireContext())

        // About page buttons
        githubButton = root.findViewById(R.id.button_github)
        reportButton = root.findViewById(R.id.button_report)
        supportButton = root.findViewById(R.id.button_support)
        licenseButton = root.findViewById(R.id.button_license)
        versionText = root.findViewById(R.id.settings_version_text)
        buildText = root.findViewById(R.id.settings_build_text)

        // lifecycleScope follows the fragment's own lifecycle, not the view's. This IO job can
        // therefore keep running past onDestroyView until the fragment itself is destroyed.
        lifecycleScope.launch(Dispatchers.IO, block = RepositoryRefreshCoroutine(this))

        // Set app version and build info
        versionText?.text = getString(R.string.version_prefix)
        buildText?.text = getString(R.string.build_prefix)

        // Set up About button click listeners
        githubButton?.setOnClickListener(SettingsClickListener(this, 2))
        reportButton?.setOnClickListener(SettingsClickListener(this, 3))
        supportButton?.setOnClickListener(SettingsClickListener(this, 4))
        licenseButton?.setOnClickListener(SettingsClickListener(this, 5))

        // Custom Proxy UI
        customProxySwitch = root.findViewById(R.id.settings_custom_proxy_switch)
        customProxyDetailsRow = root.findViewById(R.id.settings_custom_proxy_details_row)
        customProxyEditButton = root.findViewById(R.id.settings_custom_proxy_edit_button)
        forceCustomProxySwitch = root.findViewById(R.id.settings_force_custom_proxy_switch)
        forceCustomProxyExceptSwitch = root.findViewById(R.id.settings_force_custom_proxy_except_switch)
        // Filled by updateCustomProxyStatus from the stored host, port and protocol.
        proxyStatusView = root.findViewById(R.id.settings_proxy_status)

        // Bandwidth monitoring
        totalBandwidthText = root.findViewById(R.id.settings_total_bandwidth_text)
        sessionBandwidthText = root.findViewById(R.id.settings_session_bandwidth_text)

        // App Lock
        appLockEnableButton = root.findViewById(R.id.settings_app_lock_enable_button)
        appLockSwitch = root.findViewById(R.id.settings_app_lock_switch)
        appLockSetupButton = root.findViewById(R.id.settings_app_lock_setup_button)
        biometricRow = root.findViewById(R.id.settings_biometric_row)
        biometricSwitch = root.findViewById(R.id.settings_biometric_switch)
        authRow = root.findViewById(R.id.settings_auth_row)
        requireAuthSwitch = root.findViewById(R.id.settings_require_auth_switch)

        // Proxy-dependent downloads
        proxyDependentSwitch = root.findViewById(R.id.settings_proxy_dependent_switch)

        // API disable toggles
        disableRadioBrowserSwitch = root.findViewById(R.id.settings_disable_radiobrowser_switch)
        disableRadioRegistrySwitch = root.findViewById(R.id.settings_disable_radioregistry_switch)
        disableCoverArtSwitch = root.findViewById(R.id.settings_disable_cover_art_switch)
        apiDisabledNote = root.findViewById(R.id.settings_api_disabled_note)

        // Android Auto Access section
        androidAutoSwitch = root.findViewById(R.id.settings_android_auto_switch)
        androidAutoNote = root.findViewById(R.id.settings_android_auto_note)
        androidAutoRowTop = root.findViewById(R.id.settings_android_auto_row_top)
        androidAutoRowBottom = root.findViewById(R.id.settings_android_auto_row_bottom)
        allowProxyStationsSwitch = root.findViewById(R.id.settings_allow_proxy_stations_switch)
        androidAutoSection = root.findViewById(R.id.android_auto_section)
        settingsScroll = root.findViewById(R.id.settings_scroll)

        // ── App Lock Setup Button ──
        // Load saved state
        val appLockEnabled = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("app_lock_enabled", false)
        // Only the switch is set here. refreshAppLockRows reads app_lock_enabled from preferences
        // itself, not from the switch.
        appLockSwitch?.isChecked = appLockEnabled
        // Runs before any app lock listener is attached, so the initial row visibility comes only
        // from stored state.
        refreshAppLockRows()

        appLockSwitch?.setOnCheckedChangeListener(SettingsCheckedChangeListener(this, 8))

        appLockSetupButton?.setOnClickListener(SettingsClickListener(this, 10))

        // Biometric switch
        biometricSwitch?.isChecked = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("biometric_enabled", false)
        biometricSwitch?.setOnCheckedChangeListener(SettingsCheckedChangeListener(this, 9))

        // Require auth on launch switch
        requireAuthSwitch?.isChecked = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("require_auth_on_launch", true)
        requireAuthSwitch?.setOnCheckedChangeListener(SettingsCheckedChangeListener(this, 10))

        // ── Proxy-Dependent Downloads ──
        val proxyDependent = SecurePrefsFactory.isDatabaseEncryptionEnabled(requireContext())
        // This switch mirrors SecurePrefsFactory.isDatabaseEncryptionEnabled, not a plain
        // preference key.
        proxyDependentSwitch?.isChecked = proxyDependent
        // Enables the switch only when a password exists or database encryption is on. Otherwise
        // it stays visible but cannot be toggled.
        updateRadioBrowserRowState()

        proxyDependentSwitch?.setOnCheckedChangeListener(SettingsCheckedChangeListener(this, 7))

        // ── API Disable Toggles ──
        disableRadioBrowserSwitch?.isChecked = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("disable_radiobrowser_api", false)
        // The three API switches each default to false, meaning the API is not disabled.
        disableRadioRegistrySwitch?.isChecked = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("disable_radio_registry_api", false)
        disableCoverArtSwitch?.isChecked = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("disable_cover_art", false)
        // Reads the two disable flags back from preferences. The cover art flag plays no part in
        // the note.
        updateApiNoteVisibility()

        disableRadioBrowserSwitch?.setOnCheckedChangeListener(SettingsCheckedChangeListener(this, 3))

        disableRadioRegistrySwitch?.setOnCheckedChangeListener(SettingsCheckedChangeListener(this, 4))

        disableCoverArtSwitch?.setOnCheckedChangeListener(SettingsCheckedChangeListener(this, 5))

        // Sets the switch value and attaches its listener in one call, detaching first so loading
        // the value does not fire the handler.
        refreshAndroidAutoToggle()

        // Scroll to the Android Auto section when opened for it
        val intentExtra = activity?.intent?.getStringExtra("settings_section")
        // The settings_section extra lets the screen be opened positioned at the Android Auto
        // section.
        if (intentExtra != null && intentExtra == "android_auto") {
            // The scroll runs only when both the section and the ScrollView exist in the layout.
            androidAutoSection?.let { aa ->
                settingsScroll?.let { scroll ->
                    scroll.post { scroll.smoothScrollTo(0, aa.top) }
                    // The extra is removed so that recreating the view from the same activity
                    // intent does not scroll again. It stays on the intent if either view is
                    // missing.
                    activity?.intent?.removeExtra("settings_section")
                }
            }
        }

        // ── Custom Proxy Setup ──
        // Load initial state
        val proxyEnabled = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("custom_proxy_enabled", false)
        // custom_proxy_enabled defaults to false. The details row below follows the same value.
        customProxySwitch?.isChecked = proxyEnabled
        // The details row is hidden whenever the custom proxy switch is off.
        setCustomProxyDetailsVisible(proxyEnabled)

        // Toggle listener
        customProxySwitch?.setOnCheckedChangeListener(SettingsCheckedChangeListener(this, 11))

        // Edit button
        customProxyEditButton?.setOnClickListener(SettingsClickListener(this, 11))

        // Drawn once here, and again by other code whenever proxy settings change.
        updateCustomProxyStatus()

        // Initial force toggle states
        val forceCustom = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("force_custom_proxy", false)
        // The two force-custom-proxy switches are each loaded before their own listener is
        // attached, with false as the default.
        forceCustomProxySwitch?.isChecked = forceCustom
        forceCustomProxySwitch?.setOnCheckedChangeListener(SettingsCheckedChangeListener(this, 12))
        val forceCustomExcept = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("force_custom_proxy_except_tor_i2p", false)
        forceCustomProxyExceptSwitch?.isChecked = forceCustomExcept
        forceCustomProxyExceptSwitch?.setOnCheckedChangeListener(SettingsCheckedChangeListener(this, 13))

        // Load initial bandwidth
        updateBandwidthLabels()

        // ── App Lock Button ──
        appLockEnableButton?.setOnClickListener(SettingsClickListener(this, 9))

        // Initialize embedded Tor switch from prefs
        val embeddedTorEnabled = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("embedded_tor_enabled", false)
        // Tor state is read further down whether or not this is enabled. Only init and auto-start
        // depend on it.
        embeddedTorSwitch?.isChecked = embeddedTorEnabled
        // Shows or hides the Tor status row and both detail rows together from the stored flag.
        updateTorSection(embeddedTorEnabled)

        // Load initial tor state once and record creation time
        if (embeddedTorEnabled) {
            // TorManager is initialized before its state is read here and below.
            TorManager.init(requireContext())
            // Auto-start Tor if enabled and not already starting or connected
            val autoStart = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                .getBoolean("auto_start_tor", true)
            // auto_start_tor defaults to true. The service is not started again if TorManager
            // already reports CONNECTED or STARTING, so reopening the screen does not trigger a
            // duplicate start.
            if (autoStart && TorManager.state != TorState.CONNECTED && TorManager.state != TorState.STARTING) {
                // Started through the service, so startup carries on after this screen closes.
                TorService.start(requireContext())
            }
        }
        // Recorded after any auto-start request, so the timestamp is never earlier than the start
        // call made from this method.
        viewCreatedAt = System.currentTimeMillis()
        // Initial update, delayed unless Tor is starting or connected
        val currentState = TorManager.state
        // Captured after a possible TorService.start, but that start may not have changed the
        // state yet. onDestroyView clears this value.
        initialTorState = currentState
        // Worked example: a state of STARTING or CONNECTED gives 0 ms, so the first refresh is
        // queued at once. IDLE, ERROR or STOPPED give a 100 ms delay.
        val delay = when (currentState) {
            TorState.STARTING, TorState.CONNECTED -> 0L
            else -> 100L
        }
        // Queued rather than run inline, so the refresh happens after onCreateView has returned.
        // onDestroyView removes it if the view goes first.
        mainHandler.postDelayed(refreshRunnable, delay)

        // ── Embedded Tor Switch ──
        embeddedTorSwitch?.setOnCheckedChangeListener(SettingsCheckedChangeListener(this, 14))

        // Tor action button
        torActionButton?.setOnClickListener(SettingsClickListener(this, 8))

        // Force toggle listeners; guarded while the toggles are initialized
        val updating = Ref.BooleanRef()
        // Ref.BooleanRef gives both force listeners and this method one shared, mutable flag. Both
        // listeners see the change when the flag is cleared below.
        updating.element = true
        // The listeners are attached before the isChecked writes below, so those writes do reach
        // them, with the flag still set to true.
        forceTorAllSwitch?.setOnCheckedChangeListener(SettingsToggleListener(this, updating, 1))

        forceTorExceptI2pSwitch?.setOnCheckedChangeListener(SettingsToggleListener(this, updating, 0))

        // Initialize force toggles
        forceTorAllSwitch?.isChecked = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("force_tor_all", false)
        forceTorExceptI2pSwitch?.isChecked = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("force_tor_except_i2p", false)
        // Recomputed from the switch, which was set from the same preference, so this matches the
        // earlier updateTorSection call.
        val detailsVisible = embeddedTorSwitch?.isChecked == true
        torDetailsRowA?.visibility = if (detailsVisible) View.VISIBLE else View.GONE
        torDetailsRowB?.visibility = if (detailsVisible) View.VISIBLE else View.GONE
        // From here on, toggling a force switch counts as a user change for the shared flag.
        updating.element = false

        // Bind to RadioService so sleep timer button reflects current state
        val serviceIntent = Intent(requireContext(), RadioService::class.java)
        // BIND_AUTO_CREATE creates RadioService if it is not already running. The connection
        // result arrives later in serviceConnection.
        requireContext().bindService(
            serviceIntent,
            serviceConnection,
            Context.BIND_AUTO_CREATE
        )

        return root
    }

    /**
     * Undoes the work that onCreateView scheduled or bound. The view fields themselves stay set
     * until the next onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the initial Tor refresh if it has not run yet, so it cannot update views that no
        // longer exist.
        mainHandler.removeCallbacks(refreshRunnable)
        initialTorState = null
        // Passing null clears every pending callback and message on delayHandler, not just one
        // runnable.
        delayHandler.removeCallbacksAndMessages(null)
        // Nulled before unbinding, so the connection callbacks skip their label update.
        sleepTimerButton = null
        // Skipped when onServiceDisconnected has already cleared the flag.
        if (serviceBound) {
            requireContext().unbindService(serviceConnection)
            serviceBound = false
        }
    }

    /**
     * Mirrors onResume step for step. The Tor state listener, the preference change listener and
     * both broadcast receivers are active only while the fragment is resumed.
     */
    override fun onPause() {
        super.onPause()
        // The same torStateListener instance that onResume added is removed, so repeated pause and
        // resume cycles do not stack listeners.
        TorManager.removeStateListener(torStateListener)
        requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .unregisterOnSharedPreferenceChangeListener(prefsListener)
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(bandwidthReceiver)
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(sleepTimerReceiver)
    }

    /**
     * Registers the live listeners and then brings the Tor section and the sleep timer label up to
     * date, since changes made while paused were not delivered.
     */
    override fun onResume() {
        super.onResume()
        // Adds the shared listener instance, which onPause removes again.
        TorManager.addStateListener(torStateListener, false)
        // Update immediately to reflect current state
        TorManager.state.let { currentState ->
            if (currentState != lastTorState) {
                // Runs the listener by hand only when the current state differs from lastTorState,
                // the last state shown, so an unchanged state is not redrawn.
                torStateListener.invoke(currentState)
            }
        }
        // Preference changes made while paused are not replayed. Only changes after this call
        // reach prefsListener.
        requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(prefsListener)
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(bandwidthReceiver, IntentFilter("com.opensource.i2pradio.BANDWIDTH_UPDATED"))
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(sleepTimerReceiver, IntentFilter("com.opensource.i2pradio.SLEEP_TIMER_STATE_CHANGED"))
        // Refresh sleep timer button (catches external changes like notification action)
        sleepTimerButton?.let { updateSleepTimerButton(it) }
    }

    /**
     * Hands the list to syncStations on the IO dispatcher in lifecycleScope, along with the
     * fragment and a context taken at call time.
     */
    fun reloadStations(newList: List<RadioStation>, showToast: Boolean) {
        // requireContext throws when the fragment is detached. Reading it here, on the caller's
        // thread, means the IO job receives a context taken while the fragment was attached.
        val appCtx = requireContext()
        lifecycleScope.launch(Dispatchers.IO) { syncStations(showToast, this@SettingsFragment, newList, appCtx) }
    }

    /**
     * Shows or hides both Android Auto sub-rows together.
     */
    fun setProxyRowsVisible(visible: Boolean) {
        val rowVisibility = if (visible) View.VISIBLE else View.GONE
        androidAutoRowTop?.visibility = rowVisibility
        androidAutoRowBottom?.visibility = rowVisibility
    }

    fun refreshAllowProxyToggle() {
        // Returns without doing anything when the layout has no such switch.
        val sw = allowProxyStationsSwitch ?: return
        // The listener is removed before isChecked is set and reattached afterward. Otherwise
        // loading the saved value would fire SettingsCheckedChangeListener as if the user had toggled the
        // switch.
        sw.setOnCheckedChangeListener(null)
        sw.isChecked = requireContext()
            .getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("aa_allow_proxy_stations", false)
        // Selector 15 ties this switch to the Android Auto proxy-stations handler in the listener.
        sw.setOnCheckedChangeListener(SettingsCheckedChangeListener(this, 15))
    }

    /**
     * Detaches the listener and then branches on whether Android Auto is blocked. Both branches
     * leave the switch's checked state and the sub-rows in agreement.
     */
    fun refreshAndroidAutoToggle() {
        val sw = androidAutoSwitch ?: return
        // The blocked check decides the branch before the enabled preference is even read.
        val aaBlocked = AppPrefs.isAndroidAutoBlocked(requireContext())
        sw.setOnCheckedChangeListener(null)
        // In the blocked branch the switch stays disabled and unchecked, with the note shown, the
        // sub-rows hidden and no listener attached.
        if (aaBlocked) {
            sw.isEnabled = false
            sw.isChecked = false
            androidAutoNote?.visibility = View.VISIBLE
            setProxyRowsVisible(false)
        } else {
            sw.isEnabled = true
            androidAutoNote?.visibility = View.GONE
            // The enabled flag drives both the switch and the sub-rows, for example false hides
            // both rows and skips refreshing the proxy toggle.
            val enabled = AppPrefs.isAndroidAutoEnabled(requireContext())
            sw.isChecked = enabled
            setProxyRowsVisible(enabled)
            // The proxy-stations switch is loaded only while its rows are visible.
            if (enabled) refreshAllowProxyToggle()
            // Reattached last, so none of the writes above fire the listener.
            sw.setOnCheckedChangeListener(SettingsCheckedChangeListener(this, 6))
        }
    }

    /**
     * Draws the connected icon, title and SOCKS port text while keeping the action button disabled
     * and dimmed to 0.5 alpha. updateTorStatus uses it under forced routing.
     */
    fun showTorStatusIdle() {
        torStatusIcon?.setImageResource(R.drawable.ic_tor_check)
        torStatusTitle?.text = getString(R.string.tor_status_message_connected)
        torStatusSubtitle?.text = getString(R.string.tor_status_message_conn_point, TorManager.socksPort)
        torActionButton?.text = getString(R.string.tor_start)
        torActionButton?.isEnabled = false
        torActionButton?.alpha = 0.5f
    }

    /**
     * Draws the disabled icon and stopped text with the button disabled and dimmed to 0.5 alpha.
     * updateTorStatus uses it under forced routing.
     */
    fun showTorStatusStopped() {
        torStatusIcon?.setImageResource(R.drawable.ic_tor_disabled)
        torStatusTitle?.text = getString(R.string.tor_status_stopped)
        torStatusSubtitle?.text = getString(R.string.tor_status_message_disabled)
        torActionButton?.text = getString(R.string.tor_enable)
        torActionButton?.isEnabled = false
        torActionButton?.alpha = 0.5f
    }

    /**
     * Only "i2p" and "tor" are accepted. Any other source returns before stationList is cleared,
     * so nothing changes.
     */
    fun selectStationSource(source: String) {
        val networkLabel = when (source) {
            "i2p" -> "I2P"
            "tor" -> "Tor"
            else -> return
        }
        // The context is taken before the coroutine starts, for the same reason as in
        // reloadStations.
        val appCtx = requireContext()
        // Clearing the cached list before the job runs means nothing reads a list from the
        // previous source while the new one loads.
        stationList = null
        // NetworkSetupJob is given the raw source key, the fragment, the context and the display
        // label, for example "tor" and "Tor", and runs on the IO dispatcher.
        lifecycleScope.launch(Dispatchers.IO) { NetworkSetupJob(source, this@SettingsFragment, appCtx, networkLabel).run() }
    }

    /**
     * Builds two password-style input fields in code, each with a visibility toggle. The positive
     * button's DialogClickHandler receives both edit fields and the fragment, and the negative
     * button uses a separate listener with selector 4. If the credentials container is not a
     * ViewGroup, the fields are never added.
     */
    fun showCustomProxyDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_custom_proxy, null)
        val credentialsContainer = dialogView.findViewById<View>(R.id.custom_proxy_credentials_container)
        // Material TextInputLayouts with password toggles
        val usernameLayout = TextInputLayout(requireContext())
        usernameLayout.hint = getString(R.string.app_lock_password_hint)
        usernameLayout.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
        val newUsernameEdit = TextInputEditText(requireContext()).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        usernameLayout.addView(newUsernameEdit)

        val passwordLayout = TextInputLayout(requireContext())
        passwordLayout.hint = getString(R.string.app_lock_confirm_password_hint)
        passwordLayout.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
        val newPasswordEdit = TextInputEditText(requireContext()).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        passwordLayout.addView(newPasswordEdit)

        // Put both layouts into the placeholder container
        (credentialsContainer as? ViewGroup)?.let { container ->
            container.removeAllViews()
            // The container is emptied first, so these two layouts replace whatever children the
            // dialog layout placed there.
            container.addView(usernameLayout)
            container.addView(passwordLayout)
        }

        // The dialog is built and shown in one step. It is not kept in a field, so this fragment
        // never dismisses it.
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setTitle(R.string.app_lock_set_password_title)
        builder.setView(dialogView)
        builder.setPositiveButton(R.string.proxy_custom_save, DialogClickHandler(newUsernameEdit, newPasswordEdit, this, 4))
        builder.setNegativeButton(android.R.string.cancel, SettingsDialogClickListener(this, 4))
        builder.create().show()
    }

    /**
     * startService delivers the intent with its STOP action to the service's onStartCommand,
     * rather than calling stopService directly.
     */
    fun stopRadioService() {
        val ctx = requireContext()
        val stopIntent = Intent(ctx, RadioService::class.java).apply {
            action = "com.opensource.i2pradio.STOP"
        }
        ctx.startService(stopIntent)
    }

    /**
     * Decides all three app lock rows from stored state. The rows appear only when app lock is
     * enabled and a password exists, and the biometric row also needs strong biometrics to be
     * usable.
     */
    fun refreshAppLockRows() {
        val enabled = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("app_lock_enabled", false)
        val hasPassword = PasswordUtil.hasPassword(requireContext())
        // canAuthenticate must return BIOMETRIC_SUCCESS exactly. Any other result, such as
        // hardware present but nothing enrolled, counts as unavailable.
        val biometricAvailable = BiometricManager.from(requireContext())
            .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) ==
            BiometricManager.BIOMETRIC_SUCCESS

        // Example: enabled but no password stored hides the setup button, the biometric row and
        // the auth row.
        if (enabled && hasPassword) {
            // Show setup button to change password
            appLockSetupButton?.visibility = View.VISIBLE
            appLockSetupButton?.text = getString(R.string.settings_app_lock_change_password)
            // Show auth row
            authRow?.visibility = View.VISIBLE
            if (biometricAvailable) {
                // Show biometric row
                biometricRow?.visibility = View.VISIBLE
            } else {
                biometricRow?.visibility = View.GONE
            }
        } else {
            appLockSetupButton?.visibility = View.GONE
            biometricRow?.visibility = View.GONE
            authRow?.visibility = View.GONE
        }
    }

    /**
     * auto_reconnect_enabled defaults to true and the duration to 5. With no stored values the
     * label is the time-formatted string filled with 5.
     */
    fun updateReconnectLabel(button: MaterialButton) {
        val ctx = requireContext()
        val enabled = ctx.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("auto_reconnect_enabled", true)
        // When reconnect is off, the stored minutes are not read at all.
        button.text = if (enabled) {
            val minutes = ctx.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                .getInt("reconnect_duration_minutes", 5)
            getString(R.string.settings_reconnect_duration_with_time, minutes)
        } else {
            getString(R.string.settings_reconnect_duration)
        }
    }

    /**
     * Both counters are stored as byte counts and default to 0 when missing. AppPrefs.formatBytes
     * turns them into display text.
     */
    fun updateBandwidthLabels() {
        val prefs = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
        val total = prefs.getLong("bandwidth_usage_total", 0L)
        val session = prefs.getLong("bandwidth_usage_session", 0L)
        totalBandwidthText?.text = AppPrefs.formatBytes(total)
        sessionBandwidthText?.text = AppPrefs.formatBytes(session)
    }

    /**
     * The default "purple" applies both to a missing key and to a null result from getString.
     */
    fun updateColorSchemeLabel(button: MaterialButton) {
        val scheme = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getString("color_scheme", "purple") ?: "purple"
        // Any unknown stored value falls through to the purple label, which matches the default
        // scheme.
        button.text = when (scheme) {
            "orange" -> getString(R.string.color_scheme_orange)
            "purple" -> getString(R.string.color_scheme_purple)
            "blue" -> getString(R.string.color_scheme_blue)
            "green" -> getString(R.string.color_scheme_green)
            "peach" -> getString(R.string.color_scheme_peach)
            "classic" -> getString(R.string.color_scheme_classic)
            else -> getString(R.string.color_scheme_purple)
        }
    }

    /**
     * Only the visibility changes here. Switch states inside the row are left as they are.
     */
    fun setCustomProxyDetailsVisible(visible: Boolean) {
        customProxyDetailsRow?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Reads everything from AppPrefs each time, so the view always shows the stored values rather
     * than anything cached.
     */
    fun updateCustomProxyStatus() {
        // Count as active if either Custom Proxy or Force All is enabled
        val enabled = AppPrefs.isCustomProxyEnabled(requireContext()) ||
            AppPrefs.isForceCustomProxyEnabled(requireContext())
        val mask = AppPrefs.getCustomProxyHost(requireContext())
        val type = AppPrefs.getCustomProxyProtocol(requireContext())
        val details = AppPrefs.getCustomProxyPort(requireContext())
        // Arguments are passed in the order port, host, protocol, enabled, which updateStatus
        // expects.
        proxyStatusView?.updateStatus(details, mask, type, enabled)
    }

    /**
     * Example: with no password and encryption off, canEnable is false and the switch is disabled.
     * Its checked state is left unchanged.
     */
    fun updateRadioBrowserRowState() {
        val hasPassword = PasswordUtil.hasPassword(requireContext())
        val hasSecurityQuestions = SecurePrefsFactory.isDatabaseEncryptionEnabled(requireContext())
        val canEnable = hasPassword || hasSecurityQuestions
        proxyDependentSwitch?.isEnabled = canEnable
    }

    /**
     * "system" is the default, and any code not listed also shows the system-language label.
     */
    fun updateLanguageLabel(button: MaterialButton) {
        val lang = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getString("app_language", "system") ?: "system"
        button.text = when (lang) {
            "ar" -> getString(R.string.language_ar)
            "de" -> getString(R.string.language_de)
            "es" -> getString(R.string.language_es)
            "fa" -> getString(R.string.language_fa)
            "fr" -> getString(R.string.language_fr)
            "hi" -> getString(R.string.language_hi)
            "it" -> getString(R.string.language_it)
            "ja" -> getString(R.string.language_ja)
            "ko" -> getString(R.string.language_ko)
            "my" -> getString(R.string.language_my)
            "pt" -> getString(R.string.language_pt)
            "ru" -> getString(R.string.language_ru)
            "tr" -> getString(R.string.language_tr)
            "uk" -> getString(R.string.language_uk)
            "vi" -> getString(R.string.language_vi)
            "zh" -> getString(R.string.language_zh)
            else -> getString(R.string.language_system)
        }
    }

    /**
     * Both disable flags are read from preferences, not from the switches, so the result matches
     * what listeners have already saved.
     */
    fun updateApiNoteVisibility() {
        val ctx = requireContext()
        val radioBrowserDisabled = ctx.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("disable_radiobrowser_api", false)
        val radioRegistryDisabled = ctx.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getBoolean("disable_radio_registry_api", false)
        // The note shows only when both APIs are disabled. One disabled flag alone hides it.
        apiDisabledNote?.visibility = if (radioBrowserDisabled && radioRegistryDisabled) View.VISIBLE else View.GONE
    }

    /**
     * All three outcomes set the button to the same select text. Only the folder line differs: a
     * display name, the default name, or the no-folder text.
     */
    fun updateRecordingFolderLabel() {
        val uriString = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .getString("recording_directory_uri", null)
        // A missing key (null) goes straight to the no-folder text.
        if (uriString != null) {
            try {
                // The stored value is treated as a document tree URI, the kind the docTreeLauncher
                // folder picker returns.
                val uri = uriString.toUri()
                // Get display name from the tree document URI
                val treeDocId = DocumentsContract.getTreeDocumentId(uri)
                // A tree URI names the picked folder. Building a document URI for it lets the
                // display name be queried.
                val docUri = DocumentsContract.buildDocumentUriUsingTree(uri, treeDocId)
                // When the query returns no name, the label falls back to the system-default
                // directory string.
                val displayName = AppPrefs.queryColumn(
                    requireContext(), docUri,
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME
                ) ?: getString(R.string.recording_directory_system_default)
                recordingFolderText?.text = displayName
                recordingFolderButton?.text = getString(R.string.select_recording_directory)
            } catch (e: Exception) {
                recordingFolderText?.text = getString(R.string.no_recording_directory)
                recordingFolderButton?.text = getString(R.string.select_recording_directory)
            }
        } else {
            recordingFolderText?.text = getString(R.string.no_recording_directory)
            recordingFolderButton?.text = getString(R.string.select_recording_directory)
        }
    }

    /**
     * Called from onCreateView, the service connection, onResume and possibly the broadcast
     * receiver. Each call re-reads the remaining time, so the label reflects the time at that
     * moment rather than counting down by itself.
     */
    fun updateSleepTimerButton(button: MaterialButton) {
        // With no bound service the remaining time is taken as 0, which gives the plain label.
        val remaining = radioService?.getSleepTimerRemainingMillis() ?: 0L
        // Only a strictly positive remainder shows the active label with formatDuration text. Zero
        // means no running timer.
        button.text = if (remaining > 0L) {
            getString(R.string.sleep_timer_button_active, formatDuration(remaining))
        } else {
            getString(R.string.sleep_timer_button)
        }
    }

    /**
     * Reads the process-wide default night mode from AppCompatDelegate rather than a preference.
     * MODE_NIGHT_FOLLOW_SYSTEM and every other mode fall under the system label.
     */
    fun updateStreamModeLabel(button: MaterialButton) {
        val mode = AppCompatDelegate.getDefaultNightMode()
        button.text = when (mode) {
            AppCompatDelegate.MODE_NIGHT_NO -> getString(R.string.theme_light)
            AppCompatDelegate.MODE_NIGHT_YES -> getString(R.string.theme_dark)
            else -> getString(R.string.theme_system)
        }
    }

    /**
     * The status row and both detail rows always share one visibility.
     */
    fun updateTorSection(enabled: Boolean) {
        torRow?.visibility = if (enabled) View.VISIBLE else View.GONE
        torDetailsRowA?.visibility = if (enabled) View.VISIBLE else View.GONE
        torDetailsRowB?.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    /**
     * Redraws the Tor section for one state. It first works out whether either force-Tor
     * preference is on and, if so, disables and dims the action button before the state branches
     * run.
     */
    fun updateTorStatus(state: TorState) {
        val forceTorRoutingEnabled =
            requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                .getBoolean("force_tor_all", false) ||
                requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                    .getBoolean("force_tor_except_i2p", false)
        // The state branches that set isEnabled to true or false override this. The alpha set here
        // stays whatever the branch does.
        torActionButton?.isEnabled = !forceTorRoutingEnabled
        torActionButton?.alpha = if (forceTorRoutingEnabled) 0.5f else 1.0f

        // The when covers five TorState values: IDLE, STARTING, CONNECTED, ERROR and STOPPED.
        when (state) {
            // With forced routing, IDLE shows the connected layout when TorManager reports Tor
            // available, and the stopped layout otherwise. Both keep the button disabled.
            TorState.IDLE -> if (forceTorRoutingEnabled && TorManager.isConnected()) {
                showTorStatusIdle()
            } else if (forceTorRoutingEnabled) {
                showTorStatusStopped()
            } else {
                torStatusIcon?.setImageResource(R.drawable.ic_tor_error)
                torStatusTitle?.text = getString(R.string.tor_status_idle)
                torStatusSubtitle?.text = getString(R.string.tor_status_message_idle)
                torActionButton?.text = getString(R.string.tor_connect)
                torActionButton?.isEnabled = true
            }
            // Always disabled while starting, whether or not forced routing is on.
            TorState.STARTING -> {
                torStatusIcon?.setImageResource(R.drawable.ic_tor_loading)
                torStatusTitle?.text = getString(R.string.tor_status_message_starting)
                torStatusSubtitle?.text = getString(R.string.tor_status_message_wait)
                torActionButton?.text = getString(R.string.tor_start_in_progress)
                torActionButton?.isEnabled = false
            }
            // Leaves isEnabled as set at the top, so the button is enabled only when forced
            // routing is off.
            TorState.CONNECTED -> {
                torStatusIcon?.setImageResource(R.drawable.ic_tor_check)
                torStatusTitle?.text = getString(R.string.tor_status_message_connected)
                torStatusSubtitle?.text = getString(R.string.tor_status_message_conn_point, TorManager.socksPort)
                torActionButton?.text = getString(R.string.tor_start)
            }
            // With forced routing an error shows the stopped layout. Otherwise the subtitle shows
            // TorManager.errorMessage, or a generic error string when that is null.
            TorState.ERROR -> if (forceTorRoutingEnabled) showTorStatusStopped() else {
                torStatusIcon?.setImageResource(R.drawable.ic_tor_error)
                torStatusTitle?.text = getString(R.string.tor_status_message_error)
                torStatusSubtitle?.text = TorManager.errorMessage ?: getString(R.string.tor_status_message_tor_error)
                torActionButton?.text = getString(R.string.tor_enable)
                torActionButton?.isEnabled = true
            }
            // Worked example: force_tor_all is true, the state is STOPPED and
            // TorManager.isConnected is true, so the connected layout is shown with the button
            // disabled.
            TorState.STOPPED -> if (forceTorRoutingEnabled && TorManager.isConnected()) {
                showTorStatusIdle()
            } else if (forceTorRoutingEnabled) {
                showTorStatusStopped()
            } else {
                torStatusIcon?.setImageResource(R.drawable.ic_tor_error)
                torStatusTitle?.text = getString(R.string.tor_status_message_stopped)
                torStatusSubtitle?.text = getString(R.string.tor_status_message_stopped_hint)
                torActionButton?.text = getString(R.string.tor_restart)
                torActionButton?.isEnabled = true
            }
        }
    }

    /**
     * Static helpers for the sleep timer pickers and for restarting the app. FORCE_ROUTING_KEYS
     * lists the four preference keys that force traffic through Tor or the custom proxy.
     */
    companion object {
        // Preferences that force traffic through Tor or the custom proxy
        @JvmField
        val FORCE_ROUTING_KEYS: Set<String> = setOf(
            "force_tor_all",
            "force_tor_except_i2p",
            "force_custom_proxy",
            "force_custom_proxy_except_tor_i2p"
        )

        /**
         * Relaunches the app's launcher activity in a new task and then ends the current process.
         */
        @JvmStatic
        fun restartApp(fragment: SettingsFragment) {
            val packageManager = fragment.requireActivity().packageManager
            val intent = packageManager.getLaunchIntentForPackage(fragment.requireActivity().packageName)
            // getLaunchIntentForPackage can return null. In that case nothing is started, but the
            // activity still finishes and the process is still killed.
            intent?.apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent?.let { fragment.startActivity(it) }
            // Finishes the current activity before the process is killed.
            fragment.requireActivity().finish()
            // killProcess on the app's own pid ends the process at once, so no code after this
            // line runs.
            android.os.Process.killProcess(android.os.Process.myPid())
        }

        // At 12 hours the minutes are limited to 0 (12h maximum)
        @JvmStatic
        fun clampMinutePicker(hourPicker: NumberPicker, minutePicker: NumberPicker) {
            // Example: at 12 hours the minute picker's maximum becomes 0. At 11 hours or fewer it
            // is 59.
            val maxMinutes = if (hourPicker.value >= 12) 0 else 59
            // Nothing changes when the maximum is already right, so calling this on every hour
            // change is cheap.
            if (minutePicker.maxValue != maxMinutes) {
                // A minute value above the new maximum is lowered first, for example 30 at 12
                // hours becomes 0.
                if (minutePicker.value > maxMinutes) {
                    minutePicker.value = maxMinutes
                }
                // Applying the range after fixing the value keeps the value inside the picker's
                // range throughout.
                minutePicker.maxValue = maxMinutes
            }
        }

        @JvmStatic
        fun totalMinutes(hourPicker: NumberPicker, minutePicker: NumberPicker): Int {
            // Example: 2 hours and 15 minutes give 120 + 15 = 135.
            val hourMinutes = hourPicker.value * 60
            return minutePicker.value + hourMinutes
        }

        /**
         * Formats the picked duration into the label and dims the label to 0.5 alpha when the
         * timer is off.
         */
        @JvmStatic
        fun updateTimerPreview(
            hourPicker: NumberPicker,
            minutePicker: NumberPicker,
            label: TextView,
            enabledSwitch: MaterialSwitch,
            fragment: SettingsFragment
        ) {
            val total = totalMinutes(hourPicker, minutePicker)
            // The preview counts as active only when the switch is on and the total is above zero.
            // Zero minutes with the switch on shows the plain label.
            val active = enabledSwitch.isChecked && total > 0
            val text = if (active) {
                if (total <= 0) {
                    "Off"
                } else {
                    // Examples: 45 gives "45 min", 120 gives "2h", and 90 gives "1h 30m".
                    val hours = total / 60
                    val minutes = total % 60
                    if (hours == 0) {
                        "$minutes min"
                    } else if (minutes == 0) {
                        "${hours}h"
                    } else {
                        "${hours}h ${minutes}m"
                    }
                }
            } else {
                fragment.getString(R.string.sleep_timer_button)
            }
            label.text = text
            // Full opacity only while active, so an inactive label looks dimmed.
            label.alpha = if (active) 1.0f else 0.5f
        }

        /**
         * Enables or disables both pickers together and dims them to 0.5 alpha when disabled.
         */
        @JvmStatic
        fun setPickersEnabled(hourPicker: NumberPicker, minutePicker: NumberPicker, enabled: Boolean) {
            hourPicker.isEnabled = enabled
            minutePicker.isEnabled = enabled
            hourPicker.alpha = if (enabled) 1.0f else 0.5f
            minutePicker.alpha = if (enabled) 1.0f else 0.5f
        }

        /**
         * Loads a preset duration into the pickers, turns the timer on and redraws the preview.
         */
        @JvmStatic
        fun applyPreset(
            hourPicker: NumberPicker,
            minutePicker: NumberPicker,
            enabledSwitch: MaterialSwitch,
            label: TextView,
            fragment: SettingsFragment,
            minutes: Int
        ) {
            // The preset is kept within 1 to 720 minutes, that is up to 12 hours. For example 0
            // becomes 1 minute and 900 becomes 720.
            val clamped = minutes.coerceIn(1, 720)
            hourPicker.value = clamped / 60
            // The minute range is fixed for the new hour before the minute is set. For 90 minutes
            // the maximum returns to 59, so 30 is accepted. For 720 the maximum becomes 0 and the
            // minute is 0.
            clampMinutePicker(hourPicker, minutePicker)
            // Examples: 90 % 60 gives 30 minutes, and 720 % 60 gives 0.
            minutePicker.value = clamped % 60
            enabledSwitch.isChecked = true
            setPickersEnabled(hourPicker, minutePicker, true)
            // Redrawn last, so the preview reads the final picker values and the switch set to
            // checked.
            updateTimerPreview(hourPicker, minutePicker, label, enabledSwitch, fragment)
        }
    }
}
