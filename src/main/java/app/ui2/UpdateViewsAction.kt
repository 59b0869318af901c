package app.ui2

import android.widget.TextView
import com.google.android.material.button.MaterialButton
import kotlin.jvm.internal.Ref

/**
 * Wraps FavoritesFragment.updateViews as a no-argument function so the bound views and the adapter
 * reference can be passed as a callback.
 */
class UpdateViewsAction(
    private val state: Ref.ObjectRef<GenreListAdapter>,
    private val subtitle: TextView,
    private val fragment: FavoritesFragment,
    private val refreshButton: MaterialButton,
    private val shareButton: MaterialButton,
    private val exportButton: MaterialButton,
) : () -> Unit {
    override fun invoke() {
        FavoritesFragment.updateViews(
            state,
            subtitle,
            fragment,
            refreshButton,
            shareButton,
            exportButton,
        )
    }
}
