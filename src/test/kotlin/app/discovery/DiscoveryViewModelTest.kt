/*
 * Tests StationViewModel directly against the browser and registry stubs by reading its LiveData
 * values. setUp stores the stub URLs in preferences, builds the view model and waits for its first
 * load, so stationsData already holds the stub's top-voted stations when a test starts. tearDown
 * sets TorManager back to IDLE, so a later test does not start in this one's Tor state, and then
 * stops both stubs.
 */
package app.discovery

import android.app.Application
import android.content.Context
import android.os.Looper
import app.radio.station.CountryInfo
import app.radio.station.FilterCategory
import app.radio.station.LanguageInfo
import app.radio.station.TagInfo
import app.radio.station.addBrowseHistory
import app.radio.station.getStationByUuid
import kotlinx.coroutines.runBlocking
import app.security.SecurePrefsFactory
import app.tor.TorManager
import app.tor.TorState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.RadioBrowserServer
import stubs.RadioRegistryServer

@RunWith(RobolectricTestRunner::class)
class DiscoveryViewModelTest {
    private val browser = RadioBrowserServer().start()
    private val registry = RadioRegistryServer().start()
    private lateinit var vm: StationViewModel

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        SecurePrefsFactory.initialize(app) // as the application's start does
        app.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit()
            .putString("radio_browser_url", browser.url).putString("radio_registry_url", registry.url).commit()
        vm = StationViewModel(app)
        // Waits for the first load; tests read stationsData.value!! right after this.
        settle()
    }

    @After
    fun tearDown() {
        TorManager.setState(TorState.IDLE)
        browser.stop()
        registry.stop()
    }

    /** Runs the main looper until [done] (by default: the view model's load is over); returns the listed names. */
    private fun settle(done: () -> Boolean = { vm.loadingData.value != true }): List<String> {
        val end = System.currentTimeMillis() + 15000
        do {
            // Idling both before and after the sleep handles results posted during the sleep
            // before done is checked.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        } while (!done() && System.currentTimeMillis() < end)
        // !! throws if no list was ever posted, even after a timeout.
        return vm.stationsData.value!!.map { it.name }
    }

    @Test
    fun searchReturnsTheMatchingStationsOnceEach() {
        vm.search("jazz")
        assertEquals(listOf("Hamburg Jazz Club", "Jazz Lounge FM", "Jazz Paris"), settle())
        vm.search("jazz club")
        // Adding a word narrows the results to the one name that holds both.
        assertEquals(listOf("Hamburg Jazz Club"), settle())
    }

    @Test
    fun browseListsAndFiltersComeInTheirOrder() {
        val topVoted = listOf("Berlin Rock Radio", "Hamburg Jazz Club", "Jazz Lounge FM", "Jazz Paris", "Radio Clasica", "NYC News Talk")
        assertEquals(topVoted, settle())
        vm.modeData.value = FilterCategory.TOP_CLICKED
        // modeData is set directly, then loadStations(false) fetches that mode's list.
        vm.loadStations(false)
        assertEquals(listOf("NYC News Talk", "Radio Clasica", "Berlin Rock Radio", "Hamburg Jazz Club", "Jazz Lounge FM", "Jazz Paris"), settle())
        vm.showTopVoted()
        assertEquals(topVoted, settle())
        vm.modeData.value = FilterCategory.RECENT_CHANGES
        vm.loadStations(false)
        assertEquals(listOf("Radio Clasica", "Hamburg Jazz Club", "Berlin Rock Radio", "NYC News Talk", "Jazz Lounge FM", "Jazz Paris"), settle())
        vm.filterByCountry(CountryInfo("Germany", "DE", 2))
        // Germany keeps only the two DE stations.
        assertEquals(listOf("Berlin Rock Radio", "Hamburg Jazz Club"), settle())
        vm.filterByLanguage(LanguageInfo("german", 2))
        vm.filterByTag(TagInfo("jazz", 3))
        // Country, language and tag combine: only Hamburg Jazz Club is German, german-speaking and
        // tagged jazz.
        assertEquals(listOf("Hamburg Jazz Club"), settle())
        // A picked tag lists by tag, and a tag with a space is one path segment.
        vm.filterByTag(TagInfo("classic rock", 1))
        assertEquals(listOf("Berlin Rock Radio"), settle())
        assertEquals(FilterCategory.BY_TAG, vm.modeData.value)
    }

    @Test
    fun torAndI2pListsLoadAndFallBackToTheBundledLists() {
        vm.switchToTor()
        assertEquals(listOf("Hidden Beats", "Onion Jazz"), settle())
        vm.setSearchText("jazz")
        // The search text narrows the Tor list to its jazz station; reloadCurrent brings both
        // back.
        assertEquals(listOf("Onion Jazz"), settle())
        vm.reloadCurrent()
        assertEquals(listOf("Hidden Beats", "Onion Jazz"), settle())
        vm.switchToI2p()
        assertEquals(listOf("Eepsite Ambient", "Garlic FM"), settle())
        registry.stop()
        vm.switchToTor()
        // Switching again after the registry stops is what exercises the fallback; the bundled
        // names differ from the stub's.
        assertEquals(listOf("Bundled Onion Lounge", "Bundled Onion News"), settle())
        vm.switchToI2p()
        assertEquals(listOf("Bundled Garlic Rock", "Bundled Eepsite Chill"), settle())
    }

    @Test
    fun anEmptySearchLoadsNothingAndAPageOfItIsAnError() {
        vm.search("")
        assertEquals(emptyList<String>(), settle())
        // After an empty search, true sets this error instead of loading.
        vm.loadStations(true)
        settle()
        assertEquals("Empty search query", vm.errorMessageData.value)
    }

    @Test
    fun aLikedResultReachesTheLibraryAndUnlikingRemovesIt() {
        val station = vm.stationsData.value!!.first { it.name == "Jazz Paris" }
        // u4 is the stub's uuid for Jazz Paris, read back through the repository each time.
        val stored = { runBlocking { vm.stationRepository.getStationByUuid("u4") } }
        vm.toggleFavorite(station)
        settle { stored() != null }
        assertTrue(stored()!!.isLiked)
        vm.toggleFavorite(station)
        // The second toggle removes the stored row outright rather than leaving it unliked.
        settle { stored() == null }
        assertNull(runBlocking { vm.stationRepository.getStationByUuid("u4") })
    }

    @Test
    fun browseHistoryListsTheVisitedStations() {
        val visited = vm.stationsData.value!!.filter { it.countryCode == "DE" }
        runBlocking { visited.forEach { vm.stationRepository.addBrowseHistory(it) } }
        vm.modeData.value = FilterCategory.BROWSE_HISTORY
        vm.loadStations(false)
        // Compared as a set, since the history order is not asserted.
        assertEquals(setOf("Berlin Rock Radio", "Hamburg Jazz Club"), settle().toSet())
    }

    @Test
    fun forcedTorWithoutTorWaitsAndTheFilterLoadRunsAgainWhenTorConnects() {
        // Embedded Tor and force-all are on while Tor was never started, so loads must wait for
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit()
            .putBoolean("embedded_tor_enabled", true).putBoolean("force_tor_all", true).commit()
        vm.showTopVoted()
        // showTopVoted leaves a pending flag, as Tor is not connected.
        assertTrue(vm.torPendingData.value!!)
        vm.loadFilterOptions(true)
        settle { vm.torLoadingData.value == false }
        assertTrue(vm.torWarningNeeded)
        TorManager.setState(TorState.CONNECTED)
        // Checked without settle: the CONNECTED state starts the load during setState.
        assertTrue(vm.torLoadingData.value!!)
    }

    @Test
    fun homePreviewsAndFilterOptionsLoad() {
        // Several loads run at once, so the wait covers all of them.
        settle { vm.countriesLoadingData.value == false && vm.torLoadingData.value == false && vm.genres.value!!.isNotEmpty() && vm.countryOptionsData.value!!.isNotEmpty() }
        assertEquals(listOf("Jazz Lounge FM", "NYC News Talk"), vm.usaStationsData.value!!.map { it.name })
        assertEquals(listOf("Berlin Rock Radio", "Hamburg Jazz Club"), vm.germanyStationsData.value!!.map { it.name })
        assertEquals(listOf("Hidden Beats", "Onion Jazz"), vm.torStationsData.value!!.map { it.name })
        assertEquals(listOf("Eepsite Ambient", "Garlic FM"), vm.i2pStationsData.value!!.map { it.name })
        // Country options come sorted by name.
        assertEquals(listOf("France", "Germany", "Spain", "United States"), vm.countryOptionsData.value!!.map { it.name })
        assertEquals(listOf("Ambient", "Electronic", "Jazz", "Rock", "Talk"), vm.genres.value)
    }
}
