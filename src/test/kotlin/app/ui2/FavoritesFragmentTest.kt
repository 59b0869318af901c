package app.ui2

import android.os.Looper
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.PopupWindow
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.data.radio.RadioStationRepository
import app.data.radio.SortOrder
import app.security.PasswordUtil
import app.security.SecurePrefsFactory
import com.opensource.i2pradio.data.RadioDatabase
import com.opensource.i2pradio.R
import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FavoritesFragmentTest {
    private lateinit var page: FavoritesFragment
    private lateinit var repo: RadioStationRepository

    @Before
    fun open() {
        SecurePrefsFactory.initialize(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        page = FavoritesFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        repo = page.repository
    }

    @After
    fun close() = RadioDatabase.closeInstance()

    private fun until(what: () -> Boolean) {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out: " + names())
    }

    private fun names() = page.adapter.stations.map { it.name }
    private fun stored() = runBlocking { repo.dao.getAllStations() }

    /** Fills the open station dialog and saves it. */
    private fun save(name: String, genre: String, proxy: Int = R.string.proxy_none, port: String = "") {
        val frag = page.parentFragmentManager.findFragmentByTag("AddEditRadioDialog") as StationEditDialogFragment
        val dialog = frag.dialog as AlertDialog
        dialog.findViewById<EditText>(R.id.name_input)!!.setText(name)
        dialog.findViewById<EditText>(R.id.url_input)!!.setText("http://radio.test/$name")
        dialog.findViewById<AutoCompleteTextView>(R.id.genre_dropdown)!!.setText(genre, false)
        dialog.findViewById<AutoCompleteTextView>(R.id.proxy_type_dropdown)!!.setText(page.getString(proxy), false)
        dialog.findViewById<EditText>(R.id.proxy_port_input)!!.setText(port)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { name in names() && !dialogOpen() }
    }

    private fun dialogOpen() = page.parentFragmentManager.findFragmentByTag("AddEditRadioDialog")?.isAdded == true

    private fun add(name: String, genre: String, proxy: Int = R.string.proxy_none, port: String = "") {
        page.fabAddRadio.performClick()
        until { dialogOpen() }
        save(name, genre, proxy, port)
    }

    private fun station(name: String) = page.adapter.stations.first { it.name == name }
    private fun row(name: String) =
        page.recyclerView.findViewHolderForItemId(station(name).id) as StationViewHolder2

    @Test
    fun addsTwoStationsAndEditsOne() {
        add("Alpha", "Jazz")
        add("Beta", "Rock")
        PopupMenuClickListener(PopupWindow(), station("Alpha"), page).onClick(null)
        until { dialogOpen() }
        val frag = page.parentFragmentManager.findFragmentByTag("AddEditRadioDialog") as StationEditDialogFragment
        until { (frag.dialog as AlertDialog).findViewById<EditText>(R.id.name_input)!!.text.toString() == "Alpha" }
        save("Gamma", "Jazz")
        assertEquals(listOf("Beta", "Gamma"), stored().map { it.name }.sorted())
    }

    @Test
    fun emptyGenreIsOtherAndEmptyPortIsTheProxyTypesDefault() {
        add("Alpha", "", R.string.i2p, "")
        val saved = stored().single()
        assertEquals("Other", saved.genre)
        assertEquals(4444, saved.proxyPort)
        assertTrue(saved.useProxy)
    }

    @Test
    fun storesTheCustomProxyPasswordEncrypted() {
        page.fabAddRadio.performClick()
        until { dialogOpen() }
        val frag = page.parentFragmentManager.findFragmentByTag("AddEditRadioDialog") as StationEditDialogFragment
        frag.dialog!!.findViewById<EditText>(R.id.proxy_password_input)!!.setText("s3cret")
        save("Alpha", "Jazz", R.string.proxy_custom, "3128")
        val saved = stored().single()
        assertEquals(3128, saved.proxyPort)
        assertTrue(saved.proxyPassword.isNotEmpty() && saved.proxyPassword != "s3cret")
        assertEquals("s3cret", PasswordUtil.decrypt(page.requireContext(), saved.proxyPassword))
    }

    @Test
    fun filtersByGenre() {
        add("Alpha", "Jazz")
        add("Beta", "Rock")
        val picked = kotlin.jvm.internal.Ref.ObjectRef<String?>().apply { element = page.getString(R.string.genre_rock) }
        DialogClickHandler(page, picked, page.getString(R.string.genre_all_stations), 2).onClick(AlertDialog.Builder(page.requireContext()).create(), 0)
        until { names() == listOf("Beta") }
        assertEquals("Rock", page.requireContext().getSharedPreferences("DeutsiaRadioPrefs", 0).getString("genre_filter", null))
    }

    @Test
    fun sortsEachWayThroughTheSortDialog() {
        add("Beta", "Rock")
        add("Alpha", "Jazz")
        val expected = listOf(listOf("Beta", "Alpha"), listOf("Alpha", "Beta"), null, emptyList(), listOf("Alpha", "Beta"), listOf("Beta", "Alpha"))
        for ((which, names) in expected.withIndex()) {
            DialogClickHandler3(page, 1).onClick(AlertDialog.Builder(page.requireContext()).create(), which)
            until { page.sortOrder == SortOrder.entries[which] && (names == null || names() == names) }
        }
        assertEquals("CUSTOM", page.requireContext().getSharedPreferences("DeutsiaRadioPrefs", 0).getString("sort_order", null))
    }

    @Test
    fun likeButtonTogglesTheStoredLike() {
        add("Alpha", "Jazz")
        row("Alpha").favoriteButton.performClick()
        until { stored().single().isLiked && station("Alpha").isLiked }
    }

    @Test
    fun movesAStationUpInCustomOrder() {
        add("Alpha", "Jazz")
        add("Beta", "Rock")
        page.sortOrder = SortOrder.CUSTOM
        page.reload()
        until { page.adapter.dragEnabled }
        val last = names().last()
        PopupMenuClickListener(PopupWindow(), page, station(last), 1).onClick(null)
        until { names().first() == last }
    }

    @Test
    fun deletesThroughThePopupAndThroughMultiSelect() {
        add("Alpha", "Jazz")
        add("Beta", "Rock")
        add("Gamma", "Pop")
        PopupMenuClickListener(PopupWindow(), page, station("Alpha"), 3).onClick(null)
        until { names().sorted() == listOf("Beta", "Gamma") }
        row("Beta").itemView.performLongClick()
        row("Gamma").selectCheckBox.performClick()
        assertEquals(2, page.adapter.selectedIds.size)
        RadioActionModeCallback(page).onActionItemClicked(page.actionMode!!, RoboMenuItem(R.id.action_delete))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { stored().isEmpty() && names().isEmpty() }
    }
}
