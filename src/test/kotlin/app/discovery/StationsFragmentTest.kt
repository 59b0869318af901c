/*
 * Tests StationsFragment's own rows in a bare activity. A tap sends a PLAY service intent and
 * records browse history, the save and favorite buttons write to the library tables, and reaching
 * the end of the list loads the next page. Each test resets the view model factory first, and
 * afterwards destroys the page, stops the stubs and closes the database.
 */
package app.discovery

import android.app.Application
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.opensource.i2pradio.R
import com.opensource.i2pradio.data.RadioDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.RadioBrowserServer
import stubs.RadioRegistryServer

@RunWith(RobolectricTestRunner::class)
class StationsFragmentTest {
    private val browser = RadioBrowserServer().start()
    private val registry = RadioRegistryServer().start()

    private val page = Robolectric.buildActivity(AppCompatActivity::class.java)

    @Before
    fun freshViewModelFactory() = forgetViewModelFactory()

    @After
    fun tearDown() {
        page.destroy()
        browser.stop()
        registry.stop()
        RadioDatabase.closeInstance()
    }

    /** The page in a plain activity, against the stand-ins, once its list shows; returns its first row. */
    private fun openPage(): android.view.View {
        val activity = startStationsPage(page, browser.url, registry.url)
        val list = activity.findViewById<RecyclerView>(R.id.stations_recycler_view)
        // Six rows is the default stub's station count; the holder check makes sure row 0 is
        // bound.
        settle { (list.adapter?.itemCount ?: 0) == 6 && list.findViewHolderForAdapterPosition(0) != null }
        return list.findViewHolderForAdapterPosition(0)!!.itemView
    }

    @Test
    fun pageListsTheStationsAndATapPlaysOneAndAddsItToHistory() {
        val app = RuntimeEnvironment.getApplication()
        val row = openPage()
        assertEquals("Berlin Rock Radio", row.findViewById<TextView>(R.id.station_name).text.toString())

        row.performClick()
        // peek leaves the intent queued and nextStartedService then takes it, so the later wait
        // sees only the second tap's intent.
        settle { shadowOf(app).peekNextStartedService() != null }
        val play = shadowOf(app).nextStartedService
        assertEquals("com.opensource.i2pradio.PLAY", play.action)
        assertEquals("Berlin Rock Radio", play.getStringExtra("station_name"))
        // Read before the second tap, so only the first station is in history.
        val history = runBlocking { RadioDatabase.getInstance(app).getRadioDao().loadBrowseHistory() }
        assertEquals(listOf("Berlin Rock Radio"), history.map { it.stationName })
        // A station of a country already stored plays as itself.
        (row.parent as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        settle { shadowOf(app).peekNextStartedService() != null }
        assertEquals("Hamburg Jazz Club", shadowOf(app).nextStartedService.getStringExtra("station_name"))
    }

    @Test
    fun saveFromTheListAndLikeFromAPreviewReachTheLibrary() {
        val row = openPage()
        val dao = RadioDatabase.getInstance(RuntimeEnvironment.getApplication()).getRadioDao()
        row.findViewById<android.view.View>(R.id.save_button).performClick()
        // The write lands later, so the wait polls the dao by the row's uuid.
        settle { runBlocking { dao.getStationByUuid(uuid(row)) } != null }
        assertEquals("Berlin Rock Radio", runBlocking { dao.getStationByUuid(uuid(row)) }?.name)

        val usa = row.rootView.findViewById<RecyclerView>(R.id.usa_recycler_view)
        settle { usa.findViewHolderForAdapterPosition(0) != null }
        val card = usa.findViewHolderForAdapterPosition(0)!!.itemView
        card.findViewById<android.view.View>(R.id.card_favorite_button).performClick()
        // The card's station is found by name, since the check reads all stored stations.
        val name = card.findViewById<TextView>(R.id.card_station_name).text.toString()
        settle { runBlocking { dao.getAllStations() }.any { it.name == name && it.isLiked } }
        assertTrue(runBlocking { dao.getAllStations() }.single { it.name == name }.isLiked)
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPage() {
        val many = RadioBrowserServer((1..60).map {
            // Station 01 to Station 60, all German rock.
            RadioBrowserServer.Station("u$it", "Station %02d".format(it), "Germany", "DE", "german", "rock", it, it, "2024-01-01 00:00:00")
        }).start()
        val activity = startStationsPage(page, many.url, registry.url)
        val list = activity.findViewById<RecyclerView>(R.id.stations_recycler_view)
        // The first page stops at 50 of the 60 stations.
        settle { list.adapter?.itemCount == 50 }
        assertEquals(50, list.adapter!!.itemCount)
        // Bringing the last loaded row on screen triggers the load of the remaining 10.
        list.scrollToPosition(49)
        settle { list.adapter?.itemCount == 60 }
        // This extra stub is stopped here, since tearDown stops only the two fields.
        many.stop()
        assertEquals(60, list.adapter!!.itemCount)
    }

    /**
     * row only leads to its adapter; the uuid is always that of the first item.
     */
    private fun uuid(row: android.view.View) =
        ((row.parent as RecyclerView).adapter as DiscoveryStationAdapter).items[0].uuid
}
