package app.ui

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.discovery.ChildFragment
import app.discovery.DiscoveryFragment
import app.ui2.LoadCoverArtJob
import app.ui2.StationEditDialogFragment
import kotlinx.coroutines.launch

/**
 * One object serves two single-method interfaces, and the caller's interface decides which method
 * runs: the cover picker's result (StationEditDialogFragment) and a list's pull to refresh. Type
 * only chooses the target inside onRefresh. A target of the wrong class throws ClassCastException.
 */
class MultiCallback(
    val type: Int,
    val target: Any?,
) : ActivityResultCallback<Uri?>,
    SwipeRefreshLayout.OnRefreshListener {

    override fun onActivityResult(result: Uri?) {
        val uri: Uri? = result
        if (uri != null) {
            val fragment = target as StationEditDialogFragment
            val applicationContext = fragment.requireContext().applicationContext
            fragment.lifecycleScope.launch(block = LoadCoverArtJob(fragment, applicationContext, uri))
        }
    }

    override fun onRefresh() {
        when (type) {
            // Type 15 reloads a ChildFragment's list, and every other type reloads a
            // DiscoveryFragment's.
            15 -> {
                val f = target as ChildFragment
                f.getListViewModel().reload()
                return
            }

            else -> {
                val f = target as DiscoveryFragment
                f.getListViewModel().reload()
                return
            }
        }
    }
}
