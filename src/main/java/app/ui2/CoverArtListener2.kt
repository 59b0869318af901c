/*
 * Switches the player's cover art scale type to follow the image load: fit-center while loading or
 * after an error, and center-crop once an image loads successfully; a cancelled load leaves it
 * unchanged.
 */
package app.ui2

import android.widget.ImageView
import coil.request.ImageRequest

class CoverArtListener2(val fragment: PlayerFragment) : ImageRequest.Listener {

    override fun onCancel(request: ImageRequest) {}

    override fun onError(request: ImageRequest, result: coil.request.ErrorResult) {
        fragment.coverArt.scaleType = ImageView.ScaleType.FIT_CENTER
    }

    override fun onStart(request: ImageRequest) {
        fragment.coverArt.scaleType = ImageView.ScaleType.FIT_CENTER
    }

    override fun onSuccess(request: ImageRequest, result: coil.request.SuccessResult) {
        fragment.coverArt.scaleType = ImageView.ScaleType.CENTER_CROP
    }
}
