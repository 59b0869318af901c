package app.ui2

import android.widget.ImageView
import coil.request.ImageRequest

class CoverArtListener2(val activity: PlayerFragment) : ImageRequest.Listener {

    /**
     * A cancelled request leaves the scale type as it was.
     */
    override fun onCancel(request: ImageRequest) {}

    /**
     * Failed and pending images are fitted; only a loaded image is cropped to fill.
     */
    override fun onError(request: ImageRequest, result: coil.request.ErrorResult) {
        activity.coverArt.scaleType = ImageView.ScaleType.FIT_CENTER
    }

    override fun onStart(request: ImageRequest) {
        activity.coverArt.scaleType = ImageView.ScaleType.FIT_CENTER
    }

    override fun onSuccess(request: ImageRequest, result: coil.request.SuccessResult) {
        activity.coverArt.scaleType = ImageView.ScaleType.CENTER_CROP
    }
}
