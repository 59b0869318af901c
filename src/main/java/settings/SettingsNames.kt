package settings

import app.ui2.DelayedAction
import app.ui2.DialogClickHandler
import app.ui2.PlaybackStateListener
import app.ui2.PreferenceChangeListener
import app.ui2.RepositoryRefreshCoroutine
import app.ui2.SettingsCheckedChangeListener
import app.ui2.StatusReceiver

// The names the settings page uses for the ui2 classes that do the work.

typealias SettingsSwitchListener = SettingsCheckedChangeListener
typealias SettingsCallback = PlaybackStateListener
typealias SettingsReceiver = StatusReceiver
typealias SettingsRunnable = DelayedAction
typealias SettingsPrefsListener = PreferenceChangeListener
typealias SettingsLoadTask = RepositoryRefreshCoroutine
typealias DialogInputListener = DialogClickHandler
