/*
 * Opens SettingsFragment in a bare AppCompatActivity and checks that its controls reach past the
 * page. Switches persist, the sleep timer and force-Tor choices reach RadioService, and the proxy
 * test talks to real loopback sockets. Passwords and database encryption change as asked, exports
 * read back as the same stations, and recordings follow the chosen folder. Every call to open
 * builds a new activity, so a second call stands for a restart. Work that crosses to background
 * threads is awaited with waitFor.
 */
package settings

import android.content.ComponentName
import android.content.Context
import app.controllers.ServiceBinder
import com.opensource.i2pradio.RadioService
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.RuntimeEnvironment
import app.image.ExportFormat
import app.image.FileUtils
import app.security.PasswordUtil
import app.ui2.UriResultListener
import app.ui2.SleepTimerConfirmListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.TextInputLayout
import com.opensource.i2pradio.R
import com.opensource.i2pradio.data.RadioDatabase
import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import app.security.SecurePrefsFactory
import app.data.radio.RadioStationRepository
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import androidx.lifecycle.ViewModelProvider
import app.ui2.PlayerFragment
import app.ui2.RadioViewModel
import stubs.StationServer
import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.DocumentsProvider
import android.view.View
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.File
import java.time.Duration
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    /**
     * Set when JUnit builds the test instance, one per test, so the secure preferences factory is
     * ready before freshState clears its preferences.
     */
    private val ctx: Context = RuntimeEnvironment.getApplication().also { SecurePrefsFactory.initialize(it) }

    @Before
    fun freshState() {
        // These singletons outlive a test; each test starts from an empty database and no password.
        RadioDatabase.closeInstance()
        PasswordUtil.getAuthPrefs(ctx).edit().clear().commit()
        SecurePrefsFactory.getEncryptedPrefs(ctx).edit().clear().commit()
        // The page binds RadioService; the binder it gets is the service's own.
        shadowOf(ctx as android.app.Application).setComponentNameAndServiceForBindService(
            ComponentName(ctx, RadioService::class.java), ServiceBinder(Robolectric.buildService(RadioService::class.java).get()))
    }

    private fun open(): SettingsFragment {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme goes on before setup creates the activity; the page's Material widgets need a
        // Material theme at inflation, and setting it afterwards would come too late.
        controller.get().setTheme(R.style.Theme_I2PRadio)
        controller.setup()
        val fragment = SettingsFragment()
        // commitNow builds the fragment's view before returning, so callers can use requireView at
        // once.
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** Runs the main looper (its clock 10 ms a turn) until [done] holds, for work that hops between IO and Main. */
    private fun waitFor(done: () -> Boolean) {
        // A wall-clock limit of 20 s, with each turn sleeping at least 20 ms, gives at most about
        // 1000 turns before the final assert fails the test.
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            // Moves the looper's clock 10 ms and runs what is due, so delayed main-thread work
            // also runs; the sleep gives IO threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    @Test
    fun switchesAreKeptAcrossARestart() {
        val ids = listOf(R.id.settings_toast_messages_switch, R.id.settings_recording_across_switch,
            R.id.settings_disable_radiobrowser_switch, R.id.settings_disable_cover_art_switch)
        val first = open()
        ids.forEach { first.requireView().findViewById<MaterialSwitch>(it).performClick() }
        // A page built from scratch, so a checked switch can only come from what the first page
        // stored; each switch must have started unchecked for one click to pass.
        val second = open()
        ids.forEach { assertTrue(second.requireView().findViewById<MaterialSwitch>(it).isChecked) }
    }

    @Test
    fun sleepTimerReachesRadioService() {
        val fragment = open()
        fragment.requireView().findViewById<MaterialButton>(R.id.settings_sleep_timer_button).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<MaterialButton>(R.id.preset_45)!!.performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Started intents are drained in order, skipping those without an action. If the queue
        // runs out, nextStartedService gives null, the sequence ends and first throws.
        val sent = generateSequence { shadowOf(ctx as android.app.Application).nextStartedService }
            .first { it.action != null }
        assertEquals("com.opensource.i2pradio.SET_SLEEP_TIMER", sent.action)
        assertEquals(45, sent.getIntExtra("sleep_timer_minutes", 0))
        val service = Robolectric.buildService(RadioService::class.java, sent).create().startCommand(0, 1).get()
        // 45 minutes is 2,700,000 ms; the lower bound of 2,640,000 ms leaves a minute for the time
        // spent between starting and reading the timer.
        assertTrue(service.getSleepTimerRemainingMillis() in 44 * 60_000L..45 * 60_000L)
    }

    @Test
    fun eachForceTorSwitchRoutesItsOwnWay() {
        val prefs = ctx.getSharedPreferences("DeutsiaRadioPrefs", 0)
        prefs.edit().putBoolean("embedded_tor_enabled", true).commit()
        val view = open().requireView()
        val all = view.findViewById<MaterialSwitch>(R.id.settings_force_tor_all_switch)
        val exceptI2p = view.findViewById<MaterialSwitch>(R.id.settings_force_tor_except_i2p_switch)
        // Built directly and driven through onStartCommand, apart from the bound service, so its
        // proxy choice can be read after each play.
        val service = Robolectric.buildService(RadioService::class.java).create().get()
        fun play(type: String) = service.onStartCommand(android.content.Intent(ctx, RadioService::class.java).setAction("com.opensource.i2pradio.PLAY")
            .putExtra("stream_url", "http://127.0.0.1:9/s").putExtra("proxy_type", type).putExtra("proxy_host", "127.0.0.1").putExtra("proxy_port", 4444), 0, 1)
        all.performClick()
        assertTrue(all.isChecked && prefs.getBoolean("force_tor_all", false))
        play("NONE") // through Tor, which is off: refused
        assertEquals(app.data.radio.ProxyType.TOR, service.proxyType)
        assertEquals(null, service.player)
        exceptI2p.performClick()
        // The two force switches exclude each other: turning on except-I2P turns off the all
        // switch, both on screen and in the stored preferences.
        assertTrue(exceptI2p.isChecked && !all.isChecked && prefs.getBoolean("force_tor_except_i2p", false) && !prefs.getBoolean("force_tor_all", true))
        play("I2P")
        assertEquals(app.data.radio.ProxyType.I2P to 4444, service.proxyType to service.currentProxyPort)
        service.onDestroy()
    }

    private fun proxyTest(port: Int): String {
        val fragment = open()
        fragment.requireView().findViewById<MaterialButton>(R.id.settings_custom_proxy_edit_button).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.proxy_host_input)!!.setText("127.0.0.1")
        dialog.findViewById<EditText>(R.id.proxy_port_input)!!.setText(port.toString())
        dialog.findViewById<MaterialButton>(R.id.proxy_test_button)!!.performClick()
        val button = dialog.findViewById<MaterialButton>(R.id.proxy_test_button)!!
        waitFor { button.isEnabled }
        return dialog.findViewById<TextView>(R.id.proxy_test_status)!!.text.toString()
    }

    @Test
    fun proxyTestPassesThroughALoopbackProxyAndFailsOnAClosedPort() {
        // One loopback server on a free port answers a single connection, with a 200 and a 5-byte
        // body, after reading the request head up to its blank line.
        val server = ServerSocket(0)
        thread {
            server.accept().use { s ->
                val reader = s.getInputStream().bufferedReader()
                while (reader.readLine().isNotEmpty()) Unit
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5\r\nConnection: close\r\n\r\nhello".toByteArray())
            }
        }
        assertTrue(proxyTest(server.localPort).startsWith("✓"))
        // Binds a free port and closes it at once, so nothing listens there and the proxy test's
        // connection is refused.
        val closed = ServerSocket(0).run { close(); localPort }
        assertTrue(proxyTest(closed).startsWith("❌"))
    }

    @Test
    fun appLockPasswordSetHereVerifies() {
        switchWithPassword(open().requireView(), R.id.settings_app_lock_switch, "secret1")
        assertTrue(PasswordUtil.verifyPassword(ctx, "secret1"))
        assertTrue(ctx.getSharedPreferences("DeutsiaRadioPrefs", 0).getBoolean("app_lock_enabled", false))
    }

    @Test
    fun encryptionOnThenOffKeepsTheStations() {
        PasswordUtil.storePassword(ctx, "secret1")
        // Inserted through a separate repository before the page opens, so the row is already
        // there when the switch encrypts the database.
        runBlocking { RadioStationRepository(ctx).insertStation(RadioStation(name = "Kept", streamUrl = "http://k.test/")) }
        switchWithPassword(open().requireView(), R.id.settings_proxy_dependent_switch, "secret1")
        // Waits for the encryption flag and for the dialog to be shut; a null latest dialog gives
        // null, which does not count as shut.
        waitFor { SecurePrefsFactory.isDatabaseEncryptionEnabled(ctx) && ShadowDialog.getLatestDialog()?.isShowing == false }
        RadioDatabase.passphrase = "secret1".toCharArray() // as the lock screen sets it after the restart
        // A new page, standing for the restart, turns the same switch off with the same password.
        switchWithPassword(open().requireView(), R.id.settings_proxy_dependent_switch, "secret1")
        waitFor { !SecurePrefsFactory.isDatabaseEncryptionEnabled(ctx) }
        assertEquals(listOf("Kept"), runBlocking { RadioStationRepository(ctx).getAllStationsList() }.map { it.name })
    }

    /** Opens the page's change-password dialog, types [current], [new] twice, and confirms. */
    private fun changePassword(current: String, new: String) {
        open().requireView().findViewById<MaterialButton>(R.id.settings_app_lock_setup_button).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The custom view holds one group whose first three children are TextInputLayouts in the
        // order current, new, confirm; the lookup depends on that layout.
        val fields = dialog.findViewById<android.view.ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as android.view.ViewGroup
        listOf(current, new, new).forEachIndexed { i, text -> (fields.getChildAt(i) as TextInputLayout).editText!!.setText(text) }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun changePasswordNeedsTheCurrentOne() {
        PasswordUtil.storePassword(ctx, "secret1")
        changePassword("wrong", "secret2")
        assertTrue(PasswordUtil.verifyPassword(ctx, "secret1"))
        changePassword("secret1", "secret2")
        assertTrue(PasswordUtil.verifyPassword(ctx, "secret2") && !PasswordUtil.verifyPassword(ctx, "secret1"))
    }

    @Test
    fun changePasswordReKeysAnEncryptedDatabase() {
        PasswordUtil.storePassword(ctx, "secret1")
        runBlocking { RadioStationRepository(ctx).insertStation(RadioStation(name = "Kept", streamUrl = "http://k.test/")) }
        switchWithPassword(open().requireView(), R.id.settings_proxy_dependent_switch, "secret1")
        waitFor { SecurePrefsFactory.isDatabaseEncryptionEnabled(ctx) && ShadowDialog.getLatestDialog()?.isShowing == false }
        RadioDatabase.passphrase = "secret1".toCharArray()
        // Read once encryption is on; a different salt after the change is taken as the sign that
        // the database was re-keyed.
        val salt = SecurePrefsFactory.getEncryptedPrefs(ctx).getString("db_salt", null)
        changePassword("secret1", "secret2")
        waitFor { SecurePrefsFactory.getEncryptedPrefs(ctx).getString("db_salt", null) != salt && ShadowDialog.getLatestDialog()?.isShowing == false }
        RadioDatabase.passphrase = "secret2".toCharArray() // as the lock screen sets it after the restart
        assertEquals(listOf("Kept"), runBlocking { RadioStationRepository(ctx).getAllStationsList() }.map { it.name })
    }

    private fun stations(fragment: SettingsFragment) = runBlocking { fragment.repository.getAllStationsList() }

    @Test
    fun exportThenImportGivesBackTheStations() {
        val fragment = open()
        runBlocking {
            fragment.repository.insertStation(RadioStation(name = "One", streamUrl = "http://a.test/1", genre = "Jazz"))
            // The comma and quotes must survive the CSV round trip; genre and the TOR proxy type
            // give fields beyond name and URL.
            fragment.repository.insertStation(RadioStation(name = "Two, \"quoted\"", streamUrl = "http://b.test/2", proxyType = "TOR"))
        }
        val before = stations(fragment).map { Triple(it.name, it.streamUrl, it.proxyType) }
        for (format in listOf(ExportFormat.JSON, ExportFormat.CSV)) {
            val uri = Uri.parse("content://settings.test/export.${format.extension}")
            val out = ByteArrayOutputStream()
            // Whatever the page writes to this URI lands in memory, so the exported bytes can be
            // handed back for reading.
            shadowOf(ctx.contentResolver).registerOutputStream(uri, out)
            fragment.uiState = format
            // Hands the URI to the page's result listener as the picker's answer would.
            UriResultListener(fragment, 1).onActivityResult(uri)
            waitFor { out.size() > 0 }
            shadowOf(ctx.contentResolver).registerInputStream(uri, ByteArrayInputStream(out.toByteArray()))
            val oldIds = stations(fragment).map { it.id }
            fragment.reloadStations(FileUtils.readFromUri(ctx, uri).stations, true)
            // Import is done when the count matches and no old id is left; for example, two rows
            // with ids 1 and 2 replaced by two rows with ids 3 and 4.
            waitFor { stations(fragment).let { now -> now.size == before.size && now.none { it.id in oldIds } } }
            // Names, URLs and proxy types must match the list from before export, in order. The
            // CSV pass starts from the rows the JSON pass imported.
            assertEquals(before, stations(fragment).map { Triple(it.name, it.streamUrl, it.proxyType) })
        }
    }

    /** The host's document provider for the folder picker: document ids are paths under the cache folder. */
    class FolderProvider : DocumentsProvider() {
        override fun onCreate() = true
        override fun queryRoots(projection: Array<String>?) = MatrixCursor(arrayOf(DocumentsContract.Root.COLUMN_ROOT_ID))
        override fun queryChildDocuments(parentId: String, projection: Array<String>?, sortOrder: String?) = MatrixCursor(arrayOf(Document.COLUMN_DOCUMENT_ID))
        override fun queryDocument(id: String, projection: Array<String>) = MatrixCursor(projection).apply {
            // Each requested column gets the file's length for COLUMN_SIZE and the id's last path
            // segment otherwise. For example, id Music/a.wav gives a.wav and the length of
            // cache/Music/a.wav.
            addRow(projection.map { if (it == Document.COLUMN_SIZE) File(context!!.cacheDir, id).length() else File(id).name })
        }
        /**
         * The slash keeps Musical from counting as a child of Music.
         */
        override fun isChildDocument(parentId: String, id: String) = id.startsWith("$parentId/")
        /**
         * New documents are empty files under the cache folder with id parent/name. A name that
         * already exists reuses that file, since createNewFile then just returns false.
         */
        override fun createDocument(parentId: String, mimeType: String, name: String) = "$parentId/$name".also { File(context!!.cacheDir, it).createNewFile() }
        override fun openDocument(id: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, id), ParcelFileDescriptor.parseMode(mode))
    }

    /** Robolectric's resolver asks a provider in the pre-O form, which a DocumentsProvider refuses; here it is asked as since O. */
    @Implements(DocumentsProvider::class)
    class PreOQueryShadow {
        @RealObject lateinit var real: DocumentsProvider
        @Implementation
        fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?) = real.query(uri, projection, null as Bundle?, null)
    }

    @Test
    @Config(shadows = [PreOQueryShadow::class])
    fun recordingsGoToTheFolderChosenHereUntilDefault() = StationServer().use { station ->
        Robolectric.buildContentProvider(FolderProvider::class.java).create(ProviderInfo().apply {
            authority = "settings.test.documents"; exported = true; grantUriPermissions = true
            readPermission = Manifest.permission.MANAGE_DOCUMENTS; writePermission = readPermission
        })
        val folder = File(ctx.cacheDir, "Music").apply { mkdir() }
        val svc = Robolectric.buildService(RadioService::class.java).create().get()
        // The page and the player bind to this same service, so its player and recording file can
        // be read directly.
        shadowOf(ctx as Application).setComponentNameAndServiceForBindService(ComponentName(ctx, RadioService::class.java), svc.onBind(Intent()))
        val settings = open()
        // Choose, and the picker's answer handed back to the page's launcher as the host does
        settings.requireView().findViewById<MaterialButton>(R.id.settings_recording_folder_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val picker = shadowOf(settings.requireActivity()).nextStartedActivityForResult
        shadowOf(settings.requireActivity()).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
            Intent().setData(DocumentsContract.buildTreeDocumentUri("settings.test.documents", "Music")))
        assertEquals("Music", settings.recordingFolderText!!.text.toString())
        val player = PlayerFragment()
        settings.parentFragmentManager.beginTransaction().add(android.R.id.content, player).commitNow()
        // The player and the page share the activity's RadioViewModel, so switching the station
        // here sets what the play button plays.
        ViewModelProvider(settings.requireActivity())[RadioViewModel::class.java].switchStation(RadioStation(name = "Stand-in FM", streamUrl = station.streamUrl))
        // The page's intents reach the service as Android would deliver them.
        fun click(id: Int, action: String) {
            player.requireView().findViewById<View>(id).performClick()
            // Skips earlier started intents until one with this action appears, then hands it to
            // the service; if none does, first throws.
            svc.onStartCommand(generateSequence { shadowOf(ctx).nextStartedService }.first { it.action == "com.opensource.i2pradio.$action" }, 0, 1)
        }
        fun record(file: () -> File?): File {
            click(R.id.recordButton, "START_RECORDING")
            // Waits until more than 20,000 bytes are written, so there is real audio to save.
            waitFor { (file()?.length() ?: 0) > 20_000 }
            val recorded = file()!!
            click(R.id.recordButton, "STOP_RECORDING")
            // The save is confirmed by the toast, whose size is in KiB: a 40,960-byte file shows
            // as 40.
            waitFor { ShadowToast.getTextOfLatestToast() == ctx.getString(R.string.recording_saved, recorded.name, recorded.length() / 1024) }
            return recorded
        }
        click(R.id.playPauseButton, "PLAY")
        waitFor { svc.player?.isPlaying == true }
        val saved = record { folder.listFiles()!!.singleOrNull() }
        assertTrue(saved.name.endsWith(".wav") && String(saved.readBytes(), 0, 4) == "RIFF")
        settings.requireView().findViewById<MaterialButton>(R.id.settings_recording_folder_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // After the default is picked again, the new recording lies under the app's external files
        // folder, and the chosen folder still holds only the first recording.
        assertTrue(record { svc.recordingFile }.path.startsWith(ctx.getExternalFilesDir(null)!!.path) && folder.listFiles()!!.size == 1)
        svc.onDestroy()
    }
}

/** Clicks the settings switch [id] under [root], types [password] into each field of the dialog it opens and confirms. */
internal fun switchWithPassword(root: android.view.View, id: Int, password: String) {
    root.findViewById<MaterialSwitch>(id).performClick()
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    // Every child of this container must be a TextInputLayout. All get the same text, so a
    // password and its confirmation match.
    val box = dialog.findViewById<android.view.ViewGroup>(R.id.custom_proxy_credentials_container)!!
    (0 until box.childCount).forEach { (box.getChildAt(it) as TextInputLayout).editText!!.setText(password) }
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
