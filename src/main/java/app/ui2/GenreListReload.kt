/*
 * Loader placed in the genre dialog's refresh holder. Each call starts a coroutine that refills
 * the genre list and the dialog's count and buttons through FavoritesFragment.updateGenreList.
 */
package app.ui2

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.opensource.i2pradio.ui.MaxHeightRecyclerView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GenreListReload(
    private val fragment: FavoritesFragment,
    private val adapterRef: Ref.ObjectRef<GenreListAdapter>,
    private val emptyView: TextView,
    private val recyclerView: MaxHeightRecyclerView,
    private val countText: TextView,
    private val selectAll: MaterialButton,
    private val remove: MaterialButton,
    private val close: MaterialButton,
) : () -> Unit {
    override fun invoke() {
        // GenreListUpdater runs in the fragment's lifecycleScope on the main dispatcher. The job
        // is cancelled when the fragment is destroyed, and each invocation starts a new one.
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            // The adapter is read from its holder when the job runs, not when this loader is
            // built. That only requires the holder to be filled before the first call.
            fragment.updateGenreList(
                adapterRef.element,
                emptyView,
                recyclerView,
                countText,
                selectAll,
                remove,
                close,
            )
        }
    }
}
