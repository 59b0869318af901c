/*
 * Keeps the mini player's cover image scale type in step with a Coil image request. The image is
 * fitted whole while it loads or if loading fails, and cropped to fill the view once a load
 * succeeds. When the request is cancelled, the scale type stays as it was.
 */
package app.ui2;

import android.widget.ImageView;

import coil.request.ErrorResult;
import coil.request.ImageRequest;
import coil.request.SuccessResult;

public final class ThumbnailScaleListener implements ImageRequest.Listener {
    public final MiniPlayerView holder;

    public ThumbnailScaleListener(MiniPlayerView miniPlayerView) {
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
