/*
 * Sets the mini player's cover image scale type to follow a Coil image request. While the image
 * loads or after a failed load, it is fitted whole inside the view. After a successful load it is
 * cropped to fill the view. A cancelled request leaves the current scale type as it is.
 */
package app.ui2;

import android.widget.ImageView;

import coil.request.ErrorResult;
import coil.request.ImageRequest;
import coil.request.SuccessResult;

public final class CoverScaleListener implements ImageRequest.Listener {
    public final MiniPlayerView holder;

    public CoverScaleListener(MiniPlayerView miniPlayerView) {
        this.holder = miniPlayerView;
    }

    @Override
    public final void onCancel(ImageRequest imageRequest) {
    }

    @Override
    public final void onError(ImageRequest imageRequest, ErrorResult errorResult) {
        this.holder.coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public final void onStart(ImageRequest imageRequest) {
        this.holder.coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public final void onSuccess(ImageRequest imageRequest, SuccessResult successResult) {
        this.holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
}
