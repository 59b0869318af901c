/*
 * Wraps FavoritesFragment.updateViews as a no-argument function, so the adapter holder, count
 * text, fragment and three buttons can be stored and run later as a callback. The holder itself is
 * passed, so updateViews sees whatever adapter it holds at call time.
 */
package app.ui2

import android.widget.TextView
import com.google.android.material.button.MaterialButton
import kotlin.jvm.internal.Ref

class UpdateViewsAction(
    private val adapterRef: Ref.ObjectRef<GenreListAdapter>,
    private val countText: TextView,
    private val fragment: FavoritesFragment,
    private val selectAll: MaterialButton,
    private val remove: MaterialButton,
    private val close: MaterialButton,
) : () -> Unit {
    override fun invoke() {
        FavoritesFragment.updateViews(
            adapterRef,
            countText,
            fragment,
            selectAll,
            remove,
            close,
        )
    }
}
