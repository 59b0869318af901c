/*
 * Drives the discovery page's filter menu, quick-browse buttons and picker dialogs through real
 * view clicks, against a browser stub of 20 stations and a registry stub. Before each test the
 * view model factory is reset, the page is started and all 20 rows are awaited. Dialogs are
 * reached through ShadowDialog's latest dialog, and every step that loads waits with settle before
 * asserting. After each test the page is destroyed, both stubs are stopped and the database is
 * closed.
 */
package app.discovery

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.opensource.i2pradio.R
import com.opensource.i2pradio.data.RadioDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.RadioBrowserServer
import stubs.RadioRegistryServer

/** The discovery page's filter menu, quick-browse lists and filter pickers, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class DiscoveryFiltersTest {
    // S00-S19: rock below 10, jazz from 10 (10 each, enough for the pickers); german even, french odd;
    // Germany for i % 4 < 2, else France; votes rise and clicks fall with i.
    private val browser = RadioBrowserServer(List(20) { i ->
        val de = i % 4 < 2
        // For example, i = 5 gives S05: 5 % 4 = 1, so Germany; odd, so french; below 10, so rock;
        // with 5 votes and 95 clicks.
        RadioBrowserServer.Station("u$i", "S%02d".format(i), if (de) "Germany" else "France", if (de) "DE" else "FR",
            if (i % 2 == 0) "german" else "french", if (i < 10) "rock" else "jazz", i, 100 - i, "2026-12-01 10:00:00")
    }).start()
    private val registry = RadioRegistryServer().start()
    private val page = Robolectric.buildActivity(AppCompatActivity::class.java)
    private lateinit var root: View

    @Before
    fun openPage() {
        // Reset before the page builds its view model, so the factory is made for this test's
        // application.
        forgetViewModelFactory()
        root = startStationsPage(page, browser.url, registry.url).window.decorView
        settle { listed().size == 20 }
    }

    @After
    fun tearDown() {
        page.destroy()
        browser.stop()
        registry.stop()
        RadioDatabase.closeInstance()
    }

    /**
     * Sorted names, so checks of which stations are listed ignore the page's order.
     */
    private fun listed() = (root.findViewById<RecyclerView>(R.id.stations_recycler_view).adapter as DiscoveryStationAdapter).items.map { it.name }.sorted()

    private fun click(id: Int) = root.findViewById<View>(id).performClick()

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Picks row [which] of the latest list dialog. */
    private fun choose(which: Int) = dialog().listView.let { it.performItemClick(it.adapter.getView(which, null, it), which, 0) }

    /**
     * Depth-first search that includes the view itself; returns the first match or null.
     */
    private fun <T : View> View.find(type: Class<T>): T? = if (type.isInstance(this)) type.cast(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(type) } }

    /** Types [text] into the latest dialog's search box; returns the rows it leaves. */
    private fun search(text: String): List<String> {
        val window = dialog().window!!.decorView
        window.find(EditText::class.java)!!.setText(text)
        val list = window.find(RecyclerView::class.java)!!
        // Waits until every adapter row is laid out as a child, since only children are read
        // below.
        settle { list.childCount == list.adapter!!.itemCount }
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(android.R.id.text1).text.toString() }
    }

    /** Taps the latest dialog's row [text] (after a search) and, for a picker, its OK. */
    private fun pick(text: String, ok: Boolean = true) {
        // The row lookup uses single, so the test fails when no row, or more than one, shows that
        // text.
        val list = dialog().window!!.decorView.find(RecyclerView::class.java)!!
        (0 until list.childCount).map { list.getChildAt(it) }.single { it.findViewById<TextView>(android.R.id.text1).text == text }.performClick()
        // Pickers wait for OK; the genre browser takes the tap itself, hence ok = false there.
        if (ok) dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Null when the chip is not VISIBLE, so a cleared filter reads as null.
     */
    private fun chip(id: Int) = root.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    @Test
    fun pickingAGenreALanguageAndACountryNarrowsTheListAndShowsTheirChips() {
        click(R.id.add_filter_button)
        choose(1) // Country, Genre, Language: the genre picker
        // The All row stays whatever the search text; of the two genres, only Jazz contains "ja".
        assertEquals(listOf("All", "Jazz (10)"), search("ja"))
        pick("Jazz (10)")
        settle { listed().size == 10 }
        assertEquals((10..19).map { "S$it" }, listed())
        assertEquals("Jazz", chip(R.id.genre_filter_chip))
        // Closing the chip clears the genre filter and brings back all 20 stations.
        root.findViewById<com.google.android.material.chip.Chip>(R.id.genre_filter_chip).performCloseIconClick()
        settle { listed().size == 20 }
        assertEquals(null, chip(R.id.genre_filter_chip))

        click(R.id.add_filter_button)
        choose(2)
        assertEquals(listOf("All languages", "french (10)"), search("fr"))
        pick("french (10)")
        settle { listed().size == 10 }
        assertEquals("french", chip(R.id.language_filter_chip))
        click(R.id.add_filter_button)
        choose(0) // the language is set: Country, Genre
        assertEquals(listOf("All countries", "Germany (10)"), search("g"))
        pick("Germany (10)")
        // french keeps odd i and Germany keeps i % 4 < 2, so both together leave i % 4 = 1: 1, 5,
        // 9, 13, 17.
        settle { listed().size == 5 }
        assertEquals(listOf("S01", "S05", "S09", "S13", "S17"), listed())
        assertEquals("Germany", chip(R.id.country_filter_chip))
    }

    @Test
    fun theMenuBrowsesTorAndI2pAndBackReturnsHome() {
        click(R.id.filter_button)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.filter_menu).visibility)
        click(R.id.browse_tor_button)
        // The Tor list comes from the registry stub, not from the 20 browser stations.
        settle { listed() == listOf("Hidden Beats", "Onion Jazz") }
        assertEquals(listOf("Hidden Beats", "Onion Jazz"), listed())
        assertEquals("Tor stations", root.findViewById<TextView>(R.id.results_label).text.toString())
        // Browsing a network hides both the menu and the discovery home.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.filter_menu, R.id.discovery_container).map { root.findViewById<View>(it).visibility })

        click(R.id.filter_button)
        click(R.id.browse_i2p_button)
        settle { listed() == listOf("Eepsite Ambient", "Garlic FM") }
        assertEquals(listOf("Eepsite Ambient", "Garlic FM"), listed())
        // In a network the genre filter is the registry's.
        click(R.id.add_filter_button)
        choose(0)
        // The registry's genres carry no counts, unlike the browser's "Jazz (10)".
        assertEquals(listOf("All", "Ambient"), search("amb"))
        pick("Ambient")
        settle { listed() == listOf("Eepsite Ambient") }
        assertEquals(listOf("Eepsite Ambient"), listed())

        click(R.id.back_to_discovery_button)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.discovery_container, R.id.results_container).map { root.findViewById<View>(it).visibility })
    }

    @Test
    fun quickBrowseListsComeInTheirOrder() {
        // Unlike listed, this keeps the page's order and takes only the first two rows.
        val first = { (root.findViewById<RecyclerView>(R.id.stations_recycler_view).adapter as DiscoveryStationAdapter).items.take(2).map { it.name } }
        val label = { root.findViewById<TextView>(R.id.results_label).text.toString() }
        click(R.id.browse_menu_button)
        choose(2) // Clear, Most voted, Most clicked, ...
        // Clicks are 100 - i, so S00 (100) and S01 (99) lead.
        settle { first() == listOf("S00", "S01") }
        assertEquals(listOf("S00", "S01", "Most clicked"), first() + label())
        click(R.id.filter_button)
        click(R.id.browse_most_voted_button)
        // Votes equal i, so S19 and S18 lead.
        settle { first() == listOf("S19", "S18") }
        assertEquals(listOf("S19", "S18", "Most voted"), first() + label())
        click(R.id.filter_button)
        click(R.id.browse_english_button)
        // No stub station is english, so the wait is on the chip rather than on the rows.
        settle { chip(R.id.language_filter_chip) != null }
        assertEquals(listOf("english", "English"), listOf(chip(R.id.language_filter_chip), label()))
    }

    @Test
    fun theGenreBrowserSearchesTheTagsAndListsThePickedOne() {
        click(R.id.filter_button)
        click(R.id.browse_genres_button)
        // The browser has no All row and lists every tag for an empty search.
        assertEquals(listOf("Jazz (10)", "Rock (10)"), search(""))
        assertEquals(listOf("Rock (10)"), search("ro"))
        pick("Rock (10)", ok = false)
        settle { listed().size == 10 }
        assertEquals((0..9).map { "S%02d".format(it) }, listed())
        assertEquals("Rock", chip(R.id.genre_filter_chip))
    }
}
