package app.ui2

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.opensource.i2pradio.ui.MaxHeightRecyclerView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LaunchViewBinding(
    private val fragment: FavoritesFragment,
    private val state: Ref.ObjectRef<GenreListAdapter>,
    private val subtitle: TextView,
    private val recyclerView: MaxHeightRecyclerView,
    private val headerTitle: TextView,
    private val refreshButton: MaterialButton,
    private val shareButton: MaterialButton,
    private val exportButton: MaterialButton,
) : () -> Unit {
    override fun invoke() {
        // GenreListUpdater runs in the fragment's lifecycleScope on the main dispatcher. The job
        // is cancelled when the fragment is destroyed, and each invocation starts a new one.
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            fragment.updateGenreList(
                state.element,
                subtitle,
                recyclerView,
                headerTitle,
                refreshButton,
                shareButton,
                exportButton,
            )
        }
    }
}
