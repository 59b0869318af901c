package app.ui2

import android.widget.ImageView
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

/**
 * ImageRequest.Listener that sets the cover art scale type:
 *  - successful load -> CENTER_CROP (fill the square)
 *  - start / error -> FIT_CENTER
 */
class CoverArtListener(val fragment: PlayerFragment) : ImageRequest.Listener {
    /**
     * Cropping applies only once a real image has loaded; start and error keep the whole drawable
     * visible.
     */
    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        fragment.coverArt.scaleType = ImageView.ScaleType.CENTER_CROP
    }

    override fun onError(request: ImageRequest, result: ErrorResult) {
        fragment.coverArt.scaleType = ImageView.ScaleType.FIT_CENTER
    }

    override fun onStart(request: ImageRequest) {
        fragment.coverArt.scaleType = ImageView.ScaleType.FIT_CENTER
    }

    /**
     * A cancelled load leaves the current scale type unchanged.
     */
    override fun onCancel(request: ImageRequest) {}
}
