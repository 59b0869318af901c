/*
 * Checks genre selection in GenreListAdapter. Clicks change the selection only in selection mode,
 * and deselecting the last genre ends selection mode.
 */
package app.ui2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GenreListAdapterTest {
    @Test
    fun genreSelectionTogglesOnlyInSelectionModeAndEndsWithTheLastGenre() {
        var changes = 0
        val adapter = GenreListAdapter({}, {}, { changes++ })
        GenreClickListener(adapter, "Jazz", 0).onClick(null)
        assertEquals(emptySet<String>(), adapter.selectedGenres)
        adapter.selectionMode = true
        GenreClickListener(adapter, "Jazz", 0).onClick(null)
        GenreClickListener(adapter, "Rock", 0).onClick(null)
        assertEquals(setOf("Jazz", "Rock"), adapter.selectedGenres)
        GenreClickListener(adapter, "Jazz", 0).onClick(null)
        GenreClickListener(adapter, "Rock", 0).onClick(null)
        assertFalse(adapter.selectionMode)
        // Worked count: the click outside selection mode adds nothing, and the four clicks inside
        // it notify once each, giving 4.
        assertEquals(4, changes)
    }
}
