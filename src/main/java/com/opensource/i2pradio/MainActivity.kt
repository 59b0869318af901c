/*
 * Sets up the main screen in a fixed order. attachBaseContext applies the stored night mode and
 * language. onCreate applies the colour theme before super.onCreate, then either launches the lock
 * screen or builds the pages at once. The view model observers, the Tor listener, the local
 * broadcast receiver and the service binding are all attached in onCreate, through numbered
 * handler objects that receive this activity. onDestroy detaches all of them except the LiveData
 * observers, which end with the lifecycle. The companion's isRecreating flag is shared by every
 * instance and is consumed once per onCreate.
 */
package com.opensource.i2pradio

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.controllers.MainActionHandler
import app.controllers.MainActivityValueProvider
import app.controllers.PlayerStateHandler
import app.controllers.initRepositoryCoroutine
import app.controllers.reloadRepositoryCoroutine
import app.data.radio.RadioStationRepository
import app.discovery.StationsFragment
import app.main.MainCompanion
import app.prefs.AppPrefs
import app.radio.station.StationRepository
import app.tor.TorManager
import app.tor.TorState
import app.ui2.MiniPlayerView
import app.ui2.RadioViewModel
import com.google.android.material.color.DynamicColors
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.opensource.i2pradio.ui.CustomProxyStatusView
import com.opensource.i2pradio.ui.SleepTimerStatusView
import com.opensource.i2pradio.ui.TorStatusView
import kotlinx.coroutines.launch
import settings.SettingsFragment
import java.util.Locale

/**
 * Main screen: the pages (library, discovery, now playing, settings) in a ViewPager2, the status
 * chips and the mini player. Opens the lock screen first when the app lock is on.
 */
class MainActivity : AppCompatActivity() {

    lateinit var viewPager: ViewPager2
    lateinit var miniPlayerView: MiniPlayerView
    lateinit var miniPlayerContainer: View
    lateinit var torStatusView: TorStatusView
    lateinit var customProxyStatusView: CustomProxyStatusView
    var sleepTimerStatusView: SleepTimerStatusView? = null

    var radioService: RadioService? = null
    var serviceBound = false
    var userStopped = false
    var currentStationId: Long? = null
    var currentStationName: String? = null
    lateinit var repository: RadioStationRepository
    lateinit var stationRepository: StationRepository
    var isInitialized = false

    /**
     * The providers are asked for the store, the factory and the extras on the first access of
     * viewModel, not at construction. The observe calls in onCreate are that first access.
     */
    @Suppress("UNCHECKED_CAST")
    val viewModel: RadioViewModel by ViewModelLazy(
        RadioViewModel::class,
        MainActivityValueProvider(this, 0) as () -> ViewModelStore,
        MainActivityValueProvider(this, 1) as () -> ViewModelProvider.Factory,
        MainActivityValueProvider(this, 2) as () -> CreationExtras
    )

    private val torListener = PlayerStateHandler(this, 0)
    private val receiver = app.controllers.RadioBroadcastReceiver(0, this)
    private val serviceConnection = app.controllers.RadioServiceConnection(0, this)

    /** The lock screen finishes only when unlocked; then the pages start. */
    private val unlock = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { startPages() }

    /** Night mode and language as stored on the settings page; "system" keeps the device's language. */
    override fun attachBaseContext(newBase: Context) {
        // This runs before onCreate, so the night mode and locale set here apply to every resource
        // the activity loads. Preferences are read through newBase because the activity's own
        // context is not attached yet.
        val prefs = newBase.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
        AppCompatDelegate.setDefaultNightMode(prefs.getInt("theme_mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM))
        val language = prefs.getString("app_language", "system")
        // A stored tag such as de produces a copy of the configuration with that locale, while
        // system leaves newBase untouched.
        super.attachBaseContext(if (language == "system") newBase else newBase.createConfigurationContext(
            Configuration(newBase.resources.configuration).apply { setLocale(Locale.forLanguageTag(language)) }))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Material You where the platform offers it and it is on, otherwise the chosen colour scheme.
        val prefs = getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
        if (prefs.getBoolean("material_you_enabled", true) && DynamicColors.isDynamicColorAvailable()) {
            DynamicColors.applyToActivityIfAvailable(this)
        } else {
            // The overlay is applied with force true before super.onCreate and setContentView, so
            // inflated views use its colours. An unknown scheme name falls back to purple.
            theme.applyStyle(when (prefs.getString("color_scheme", "purple")) {
                "classic" -> R.style.ThemeOverlay_I2PRadio_Classic
                "blue" -> R.style.ThemeOverlay_I2PRadio_Blue
                "peach" -> R.style.ThemeOverlay_I2PRadio_Peach
                "green" -> R.style.ThemeOverlay_I2PRadio_Green
                "orange" -> R.style.ThemeOverlay_I2PRadio_Orange
                else -> R.style.ThemeOverlay_I2PRadio_Purple
            }, true)
        }
        super.onCreate(savedInstanceState)
        // A recreate for a theme or language change keeps the session unlocked.
        val locked = !isRecreating && prefs.getBoolean("app_lock_enabled", false) && prefs.getBoolean("require_auth_on_launch", true)
        // Reset at once, so only the single recreate that set the flag skips the lock, and later
        // launches lock again.
        isRecreating = false
        // When locked, only the lock screen is started here, and startPages waits for its result.
        if (locked) unlock.launch(Intent(this, AuthenticationActivity::class.java))
        setContentView(R.layout.activity_main)

        viewPager = findViewById(R.id.viewPager)

        miniPlayerContainer = findViewById(R.id.miniPlayerContainer)
        miniPlayerView = findViewById(R.id.miniPlayerView)
        miniPlayerView.onPlayStateChanged = PlayerStateHandler(this, 5)
        miniPlayerView.onStationClick = PlayerStateHandler(this, 6)
        miniPlayerView.onActionClick = MainActionHandler(this, 3)
        miniPlayerView.onAnimationDone = MainActionHandler(this, 4)

        torStatusView = findViewById(R.id.torStatusView)
        customProxyStatusView = findViewById(R.id.customProxyStatusView)
        sleepTimerStatusView = findViewById(R.id.sleepTimerStatusView)
        torStatusView.setOnStatusClickListener(MainActionHandler(this, 0))
        customProxyStatusView.setOnStatusClickListener(MainActionHandler(this, 1))
        sleepTimerStatusView?.setOnSleepTimerClickListener(MainActionHandler(this, 2))
        // Called once now, so the custom proxy chip shows the stored settings before any
        // PROXY_MODE_CHANGED broadcast arrives.
        onProxyModeChanged()

        // The observers are bound to this activity's lifecycle, so LiveData removes them on
        // destroy without explicit removal.
        viewModel.selectedStation.observe(this, Observer(PlayerStateHandler(this, 1)))
        viewModel.playing.observe(this, Observer(PlayerStateHandler(this, 2)))
        viewModel.buffering.observe(this, Observer(PlayerStateHandler(this, 3)))
        viewModel.events.observe(this, Observer(PlayerStateHandler(this, 4)))

        // Added even while locked, and removed in onDestroy, so each add is matched by a remove.
        TorManager.addStateListener(torListener, true)
        if (!locked) startPages()

        val filter = android.content.IntentFilter()
        // Each short name gets the package prefix, so STREAM_ERROR becomes
        // com.opensource.i2pradio.STREAM_ERROR, which is the action RadioService broadcasts.
        for (action in listOf("STREAM_ERROR", "PROXY_MODE_CHANGED", "CURRENT_STATION_CHANGED", "COVER_ART_CHANGED",
                "PLAYBACK_STATE_CHANGED", "LIKE_STATE_CHANGED", "SLEEP_TIMER_STATE_CHANGED")) {
            filter.addAction("com.opensource.i2pradio.$action")
        }
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
        // BIND_AUTO_CREATE creates RadioService if it is not running. onDestroy unbinds only when
        // serviceBound is true.
        bindService(Intent(this, RadioService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /** The pages and the repositories open the database, which an encrypted one allows only once unlocked. */
    private fun startPages() {
        // The adapter is set here, not in onCreate, so no page fragment is created before unlock.
        viewPager.adapter = PagesAdapter(this)
        // Tabs are titled from PAGE_TITLES by position, so those titles must stay in the same
        // order as createFragment's pages.
        TabLayoutMediator(findViewById<TabLayout>(R.id.tabLayout), viewPager) { tab, position ->
            tab.text = getString(PAGE_TITLES[position])
        }.attach()
        // A launch intent with scroll_to_tab selects its page now that the adapter exists.
        intent?.let { scrollToTab(it) }
        // The repository set-up runs in lifecycleScope and is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch { initRepositoryCoroutine(this@MainActivity) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this new one.
        setIntent(intent)
        scrollToTab(intent)
    }

    /**
     * No reload runs while isInitialized is false, which covers the resume right after launch and
     * any resume before the first load.
     */
    override fun onResume() {
        super.onResume()
        // Back from the lock screen or another app: stations may have changed meanwhile.
        if (isInitialized) lifecycleScope.launch { reloadRepositoryCoroutine(this@MainActivity) }
    }

    override fun onDestroy() {
        TorManager.removeStateListener(torListener)
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        // The connection is unbound only when serviceBound is true; unbinding a connection that is
        // not bound throws IllegalArgumentException.
        if (serviceBound) unbindService(serviceConnection)
        super.onDestroy()
    }

    private fun scrollToTab(intent: Intent) {
        // -1, or a missing extra, means no page was requested.
        val tab = intent.getIntExtra("scroll_to_tab", -1)
        // With the adapter set, setCurrentItem clamps the index to the page range, so with four
        // pages a 7 lands on page 3.
        if (tab >= 0) viewPager.setCurrentItem(tab, false)
    }

    fun updateTorStatus(state: TorState) {
        torStatusView.updateState(state)
    }

    /** Shows the custom proxy chip while a custom proxy is set or forced. */
    fun onProxyModeChanged() {
        val host = AppPrefs.getCustomProxyHost(this)
        // Either force setting counts. The second one is read straight from the preferences file
        // rather than through AppPrefs.
        val forced = AppPrefs.isForceCustomProxyEnabled(this) ||
            getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getBoolean("force_custom_proxy_except_tor_i2p", false)
        customProxyStatusView.updateStatus(AppPrefs.getCustomProxyPort(this), host, AppPrefs.getCustomProxyProtocol(this), forced)
        // The chip is visible when any forcing is on or a host is set; for example, forcing with
        // no host still shows it.
        customProxyStatusView.visibility = if (forced || host.isNotEmpty()) View.VISIBLE else View.GONE
    }

    fun provideViewModelStore(): Any? = viewModelStore

    fun provideViewModelFactory(): Any? = defaultViewModelProviderFactory

    fun provideCreationExtras(): Any? = defaultViewModelCreationExtras

    /** Page order: 0 library, 1 discovery, 2 now playing, 3 settings. */
    class PagesAdapter(activity: MainActivity) : FragmentStateAdapter(activity) {
        /**
         * The page count follows PAGE_TITLES, and every position past 2 gets SettingsFragment, so
         * a new page needs both a title and a case in createFragment.
         */
        override fun getItemCount(): Int = PAGE_TITLES.size

        override fun createFragment(position: Int): Fragment = when (position) {
            0 -> app.ui2.FavoritesFragment()
            1 -> StationsFragment()
            2 -> app.ui2.PlayerFragment()
            else -> SettingsFragment()
        }
    }

    companion object : MainCompanion() {
        /** Set before a recreate that must not lock the app again. */
        @JvmField
        var isRecreating = false

        /**
         * Indices 0 to 3 must match the positions in createFragment.
         */
        private val PAGE_TITLES = intArrayOf(
            R.string.page_library, R.string.page_discovery, R.string.page_now_playing, R.string.page_settings
        )
    }
}
