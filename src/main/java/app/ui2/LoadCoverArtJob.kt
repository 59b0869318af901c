/*
 * Imports a picked cover image on the IO dispatcher through importCover. Back on the launching
 * dispatcher, it stores the resulting path as the fragment's selectedCoverUri, loads it into the
 * preview, and shows the preview card and clear button. A null path is treated as a failed import.
 */
package app.ui2

import com.opensource.i2pradio.R
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.Toast
import app.image.load
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadCoverArtJob(
    private val fragment: StationEditDialogFragment,
    private val context: Context,
    private val uri: Uri
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // withContext moves only the import onto Dispatchers.IO and then resumes on the caller's
        // dispatcher, so the view updates below run there.
        val imagePath = withContext(Dispatchers.IO) { importCover(context, uri) }
        if (imagePath != null) {
            fragment.selectedCoverUri = Uri.parse(imagePath)
            // Each view property on the fragment is nullable, and each update is skipped on its
            // own when its view is absent.
            val coverView = fragment.coverPreview
            if (coverView != null) {
                coverView.load(imagePath) { crossfade(true) }
            }
            val coverCard = fragment.coverPreviewCard
            if (coverCard != null) {
                coverCard.setVisibility(View.VISIBLE)
            }
            val clearButton = fragment.coverClearButton
            if (clearButton != null) {
                clearButton.setVisibility(View.VISIBLE)
            }
        } else if (fragment.isAdded) {
            // Shown only when fragment.isAdded returns true; otherwise a failed import gives no
            // feedback.
            Toast.makeText(fragment.requireContext(), R.string.cover_import_failed, Toast.LENGTH_SHORT).show()
        }
    }
}
