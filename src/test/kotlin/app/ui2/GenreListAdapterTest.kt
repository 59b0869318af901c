package app.ui2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GenreListAdapterTest {
    @Test
    fun genreSelectionTogglesOnlyInSelectionModeAndEndsWithTheLastGenre() {
        var changes = 0
        val adapter = GenreListAdapter({}, {}, { changes++ })
        StationClickListener(adapter, "Jazz", 0).onClick(null)
        assertEquals(emptySet<String>(), adapter.selectedGenres)
        adapter.selectionMode = true
        StationClickListener(adapter, "Jazz", 0).onClick(null)
        StationClickListener(adapter, "Rock", 0).onClick(null)
        assertEquals(setOf("Jazz", "Rock"), adapter.selectedGenres)
        StationClickListener(adapter, "Jazz", 0).onClick(null)
        StationClickListener(adapter, "Rock", 0).onClick(null)
        assertFalse(adapter.selectionMode)
        assertEquals(4, changes)
    }
}
