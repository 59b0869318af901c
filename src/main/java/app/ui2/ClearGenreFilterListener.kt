/*
 * Clears the genre filter in a fixed order: first the fragment field, then the stored key, then a
 * reload.
 */
package app.ui2

import android.content.Context
import android.content.DialogInterface

/** The genre dialog's clear button: drops the genre filter, forgets it and reloads the list. */
class ClearGenreFilterListener(private val fragment: FavoritesFragment, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.genreFilter = null
        fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            .edit().remove("genre_filter").apply()
        // The field is already null here, so the reload runs unfiltered even though apply() writes
        // to disk later.
        fragment.reload()
    }
}
