/*
 * Drives the library page inside a real MainActivity. Stations are added and edited through the
 * station dialog, then sorted, filtered by genre, renamed or removed by genre, liked, moved and
 * deleted. Each effect is checked in the adapter's list and in the repository. Work done off the
 * main thread is awaited with until, which idles the main looper between short sleeps. The helpers
 * chain: add clicks the floating button, waits for the dialog and hands over to save, while popup
 * opens a row's menu through its play button.
 */
package app.ui2

import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.data.radio.SortOrder
import app.security.PasswordUtil
import com.opensource.i2pradio.MainActivity
import com.opensource.i2pradio.R
import com.opensource.i2pradio.data.RadioDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import start.bindRadioServiceBinder

/** The library page (MainActivity's page 0): add, edit, sort, genre filter, like, move, delete. */
@RunWith(RobolectricTestRunner::class)
class FavoritesFragmentTest {
    /**
     * Set before every test to the single FavoritesFragment inside a freshly built MainActivity.
     */
    private lateinit var page: FavoritesFragment

    @Before
    fun open() {
        // Runs before MainActivity is built, so the service binding set up by
        // bindRadioServiceBinder is already in place when the activity starts.
        bindRadioServiceBinder()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        page = main.supportFragmentManager.fragments.filterIsInstance<FavoritesFragment>().single()
    }

    @After
    fun close() = RadioDatabase.closeInstance()

    /**
     * Polls up to 1500 times with 10 ms sleeps, about 15 s plus idle time. On timeout the message
     * lists the adapter's station names, to show what the page held.
     */
    private fun until(what: () -> Boolean) {
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out: " + names())
    }

    private fun names() = page.adapter.stations.map { it.name }
    private fun stored() = runBlocking { page.repository.getAllStationsList() }
    /**
     * Null while no station dialog is open; the dialog is looked up by its tag in the page's
     * parent fragment manager.
     */
    private fun editor() = page.parentFragmentManager.findFragmentByTag("AddEditRadioDialog") as StationEditDialogFragment?
    private fun latest() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Fills the open station dialog and saves it. */
    private fun save(name: String, genre: String, proxy: Int = R.string.proxy_none, port: String = "") {
        // Every field is set directly, including the proxy type through its label string, so save
        // depends only on the open dialog's views.
        val dialog = editor()!!.dialog as AlertDialog
        dialog.findViewById<EditText>(R.id.name_input)!!.setText(name)
        dialog.findViewById<EditText>(R.id.url_input)!!.setText("http://radio.test/$name")
        // Passing false sets the text without running the dropdown's filter, so no suggestion
        // popup opens.
        dialog.findViewById<AutoCompleteTextView>(R.id.genre_dropdown)!!.setText(genre, false)
        dialog.findViewById<AutoCompleteTextView>(R.id.proxy_type_dropdown)!!.setText(page.getString(proxy), false)
        dialog.findViewById<EditText>(R.id.proxy_port_input)!!.setText(port)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Saving counts as done once the name is in the adapter and the dialog is no longer added.
        until { name in names() && editor()?.isAdded != true }
    }

    private fun add(name: String, genre: String, proxy: Int = R.string.proxy_none, port: String = "") {
        page.fabAddRadio.performClick()
        until { editor()?.isAdded == true }
        save(name, genre, proxy, port)
    }

    /**
     * The row is found by its stable item id, so the station must already be laid out in the list.
     */
    private fun row(name: String): StationViewHolder =
        page.recyclerView.findViewHolderForItemId(page.adapter.stations.first { it.name == name }.id) as StationViewHolder

    /** Opens the row's popup and clicks one of its options. */
    private fun popup(name: String, option: Int) {
        // The play button opens the row's popup, and the option is clicked inside the latest popup
        // window Robolectric tracked.
        row(name).playButton.performClick()
        shadowOf(page.requireActivity().application).latestPopupWindow.contentView.findViewById<View>(option).performClick()
    }

    @Test
    fun addsTwoStationsAndEditsOne() {
        add("Alpha", "Jazz")
        add("Beta", "Rock")
        popup("Alpha", R.id.option_share)
        // Waits for the editor to open filled with Alpha's data.
        until { (editor()?.dialog as AlertDialog?)?.findViewById<EditText>(R.id.name_input)?.text.toString() == "Alpha" }
        save("Gamma", "Jazz")
        // Saving the edited station renames it, so Alpha is gone and only two stations remain.
        assertEquals(listOf("Beta", "Gamma"), stored().map { it.name }.sorted())
    }

    @Test
    fun copiesAPickedCoverIntoTheAppsFiles() {
        page.fabAddRadio.performClick()
        until { editor()?.isAdded == true }
        editor()!!.dialog!!.findViewById<View>(R.id.pick_cover_button)!!.performClick()
        val main = shadowOf(page.requireActivity())
        val picked = java.io.File(page.requireContext().cacheDir, "cover.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Delivers the picker result by hand, pointing at a file in the cache directory.
        main.receiveResult(main.nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(picked)))
        until { editor()!!.selectedCoverUri != null }
        val copy = java.io.File(editor()!!.selectedCoverUri!!.path!!)
        // The picked image must be copied into imported_covers with the same bytes, and the editor
        // keeps the copy's URI.
        assertEquals("imported_covers", copy.parentFile!!.name)
        assertTrue(copy.readBytes().contentEquals(byteArrayOf(1, 2, 3)))
    }

    @Test
    fun emptyGenreIsOtherAndEmptyPortIsTheProxyTypesDefault() {
        add("Alpha", "", R.string.i2p, "")
        val saved = stored().single()
        // Worked case: an empty genre saves as Other, and an empty port with the I2P proxy saves
        // as 4444.
        assertEquals("Other", saved.genre)
        assertEquals(4444, saved.proxyPort)
        assertTrue(saved.useProxy)
    }

    @Test
    fun storesTheCustomProxyPasswordEncrypted() {
        page.fabAddRadio.performClick()
        until { editor()?.isAdded == true }
        editor()!!.dialog!!.findViewById<EditText>(R.id.proxy_password_input)!!.setText("s3cret")
        save("Alpha", "Jazz", R.string.proxy_custom, "3128")
        val saved = stored().single()
        assertEquals(3128, saved.proxyPort)
        // The stored value differs from the typed password, yet PasswordUtil decrypts it back to
        // that password.
        assertTrue(saved.proxyPassword != "s3cret")
        assertEquals("s3cret", PasswordUtil.decrypt(page.requireContext(), saved.proxyPassword))
    }

    /** The laid-out list of the latest dialog. */
    private fun dialogList(): RecyclerView {
        // Walks the dialog's views level by level: each step yields all children of the previous
        // level and stops when a level is empty. The single RecyclerView among them is then
        // picked.
        val list = generateSequence(listOf(latest().window!!.decorView)) { views ->
            views.flatMap { v -> if (v is android.view.ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.ifEmpty { null }
        }.flatten().filterIsInstance<RecyclerView>().single()
        // The list is measured and laid out by hand, so its rows exist as children for rowWith to
        // read.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return list
    }

    /**
     * Returns the first laid-out row whose TextView with the given id shows the text; throws when
     * none matches.
     */
    private fun RecyclerView.rowWith(text: String, id: Int) =
        (0 until childCount).map { getChildAt(it) }.first { it.findViewById<TextView>(id).text == text }

    @Test
    fun renamesAndRemovesGenresThroughTheManageDialog() {
        add("Alpha", "Jazz")
        add("Beta", "Rock")
        page.view!!.findViewById<View>(R.id.library_manage_genres_button).performClick()
        // Two genres are in use, Jazz and Rock, so the list shows two rows.
        until { dialogList().childCount == 2 }
        val manage = latest()
        dialogList().rowWith("Jazz", R.id.text_genre_name).findViewById<View>(R.id.button_genre_primary).performClick()
        val rename = latest()
        // The rename dialog holds a single EditText, found by the same level-by-level walk.
        generateSequence(listOf(rename.window!!.decorView)) { v -> v.flatMap { (it as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.ifEmpty { null } }
            .flatten().filterIsInstance<EditText>().single().setText("Blues")
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { stored().first { it.name == "Alpha" }.genre == "Blues" }
        // Clearing the tracked dialogs and showing the manage dialog again makes it the latest one
        // for the next steps.
        ShadowDialog.reset()
        manage.show()
        dialogList().rowWith("Rock", R.id.text_genre_name).performLongClick()
        manage.findViewById<View>(R.id.select_none)!!.performClick()
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A removed genre falls back to Other, the same value an empty genre gets.
        until { stored().first { it.name == "Beta" }.genre == "Other" }
    }

    @Test
    fun filtersByGenreThroughTheGenreDialog() {
        add("Alpha", "Jazz")
        add("Beta", "Rock")
        page.view!!.findViewById<View>(R.id.library_genre_button).performClick()
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The row shows the localised genre label, while the filter is saved as Rock.
        dialogList().rowWith(page.getString(R.string.genre_rock), android.R.id.text1).performClick()
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { names() == listOf("Beta") }
        assertEquals("Rock", page.requireContext().getSharedPreferences("DeutsiaRadioPrefs", 0).getString("genre_filter", null))
    }

    @Test
    fun sortsEachWayThroughTheSortDialog() {
        add("Beta", "Rock")
        add("Alpha", "Jazz")
        // There is one entry per SortOrder ordinal: null skips the name check, and an empty list
        // means that order shows neither station. The last entry is CUSTOM, so the loop leaves it
        // stored.
        val expected = listOf(listOf("Beta", "Alpha"), listOf("Alpha", "Beta"), null, emptyList(), listOf("Alpha", "Beta"), listOf("Beta", "Alpha"))
        for ((which, order) in expected.withIndex()) {
            page.view!!.findViewById<View>(R.id.library_sort_button).performClick()
            latest().listView.performItemClick(null, which, which.toLong())
            // Waits until the chosen order is applied and, when a list is given, the names match
            // it.
            until { page.sortOrder == SortOrder.entries[which] && (order == null || names() == order) }
        }
        assertEquals("CUSTOM", page.requireContext().getSharedPreferences("DeutsiaRadioPrefs", 0).getString("sort_order", null))
    }

    @Test
    fun likesAndMovesAStationUpInCustomOrder() {
        add("Alpha", "Jazz")
        add("Beta", "Rock")
        row("Alpha").favoriteButton.performClick()
        until { stored().first { it.name == "Alpha" }.isLiked }
        page.view!!.findViewById<View>(R.id.library_sort_button).performClick()
        // Choosing custom order turns on dragging, and the test waits for that before moving a
        // row.
        latest().listView.performItemClick(null, SortOrder.CUSTOM.ordinal, 0)
        until { page.adapter.dragEnabled }
        val last = names().last()
        // Moving the last row up once in a two-station list makes it the first.
        popup(last, R.id.option_move_up)
        until { names().first() == last }
    }

    @Test
    fun deletesThroughThePopupAndThroughMultiSelect() {
        add("Alpha", "Jazz")
        add("Beta", "Rock")
        add("Gamma", "Pop")
        popup("Alpha", R.id.option_delete)
        until { names().sorted() == listOf("Beta", "Gamma") }
        // Long-pressing Beta starts selection with Beta selected, and ticking Gamma adds the
        // second id.
        row("Beta").itemView.performLongClick()
        row("Gamma").selectCheckBox.performClick()
        assertEquals(2, page.adapter.selectedIds.size)
        // Runs the action mode's delete directly, then confirms the dialog; both the repository
        // and the list must end empty.
        RadioActionModeCallback(page).onActionItemClicked(page.actionMode!!, RoboMenuItem(R.id.action_delete))
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { stored().isEmpty() && names().isEmpty() }
    }
}
