/*
 * Provides two ImageView extensions that enqueue Coil requests targeting the view and return their
 * Disposable. When cover art is disabled for the context and the data is a remote URL, both load
 * the app icon with caching off and ignore the caller's block. Otherwise the caller's block
 * configures the request; loadWithPlaceholder can also route through a proxied loader.
 */
package app.image

import android.widget.ImageView
import com.opensource.i2pradio.R
import app.controllers.ImageRequestBlock
import coil.Coil
import coil.request.CachePolicy
import coil.request.Disposable
import coil.request.ImageRequest

fun ImageView.load(data: Any?, block: ImageRequestBlock): Disposable {
    if (ImageLoaderHolder.isCoverArtDisabled(context) && ImageLoaderHolder.isRemoteUrl(data?.toString())) {
        // The scale type stays FIT_CENTER on this view afterwards, since the normal path never
        // sets it.
        scaleType = ImageView.ScaleType.FIT_CENTER

        // This branch uses Coil's default loader rather than one from ImageLoaderHolder, with
        // memory and disk caching disabled.
        return Coil.imageLoader(context).enqueue(ImageRequest.Builder(context).data(R.drawable.app_icon).target(this).apply {
            crossfade(true)
            memoryCachePolicy(CachePolicy.DISABLED)
            diskCachePolicy(CachePolicy.DISABLED)
        }.build())
    }

    val loader = ImageLoaderHolder.getImageLoader(context)

    val request = ImageRequest.Builder(context).data(data).target(this).apply(block)

    return loader.enqueue(request.build())
}

fun ImageView.loadWithPlaceholder(data: Any?, block: ImageRequestBlock): Disposable {
    val model = data?.toString()

    if (ImageLoaderHolder.isCoverArtDisabled(context) && ImageLoaderHolder.isRemoteUrl(model)) {
        scaleType = ImageView.ScaleType.FIT_CENTER

        return Coil.imageLoader(context).enqueue(ImageRequest.Builder(context).data(R.drawable.app_icon).target(this).apply {
            crossfade(true)
            memoryCachePolicy(CachePolicy.DISABLED)
            diskCachePolicy(CachePolicy.DISABLED)
        }.build())
    }

    val loader = when {
        // needsProxy is checked on the string form of data, and a null model is passed to it as
        // null.
        ImageLoaderHolder.needsProxy(model) -> ImageLoaderHolder.getProxiedImageLoader(context)
        else -> ImageLoaderHolder.getImageLoader(context)
    }

    val request = ImageRequest.Builder(context).data(data).target(this).apply(block)

    return loader.enqueue(request.build())
}
