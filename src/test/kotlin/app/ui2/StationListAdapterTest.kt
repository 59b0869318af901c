/*
 * Binds one I2P station row in StationListAdapter and checks its text, tap and long-press
 * handling. The first callback records plays and the fourth records deletes; the others are not
 * used here.
 */
package app.ui2

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.data.radio.ProxyType
import com.opensource.i2pradio.data.RadioStation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StationListAdapterTest {
    @Test
    fun rowShowsGenreWithNetworkTapPlaysLongPressSelects() {
        val played = mutableListOf<String>()
        val deleted = mutableListOf<String>()
        val adapter = StationListAdapter({ played += it.name }, {}, {}, { deleted += it.name }, {}, {})
        val i2p = RadioStation(id = 7, name = "Alpha", streamUrl = "http://a.i2p/", genre = "Jazz", useProxy = true, proxyType = ProxyType.I2P.name)
        adapter.stations = listOf(i2p)
        val parent = FrameLayout(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())
        val row = adapter.onCreateViewHolder(parent, 0) as StationViewHolder
        adapter.onBindViewHolder(row, 0)
        // The row shows the genre followed by the proxy type in parentheses.
        assertEquals("Jazz (I2P)", row.frequencyView.text.toString())
        row.itemView.performClick()
        assertEquals(listOf("Alpha"), played)
        // long press outside selection mode deletes through the listener, and is refused while selecting
        StationLongClickListener(adapter, i2p, 1).onLongClick(row.itemView)
        // The row's own long press starts selection mode and selects the station's id 7.
        row.itemView.performLongClick()
        assertTrue(adapter.selectionMode && 7L in adapter.selectedIds)
        StationLongClickListener(adapter, i2p, 1).onLongClick(row.itemView)
        // Only the first listener call deleted; the call made while selecting was refused.
        assertEquals(listOf("Alpha"), deleted)
    }
}
