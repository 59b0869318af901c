/*
 * Loads cover art for a URI through Coil and publishes the media session metadata, with the art as
 * album art and display icon when a bitmap comes back, or without it otherwise. When
 * isCoverArtDisabled holds and the URI counts as remote, a local ErrorResult replaces the request.
 * Otherwise the proxied loader is used only when fetchOnline is set and needsProxy holds. Each
 * path that ends normally posts setMetadata to the service's main handler once.
 */
package app.controllers

import android.graphics.drawable.BitmapDrawable
import android.support.v4.media.MediaMetadataCompat
import android.util.Log
import app.image.ImageLoaderHolder
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.opensource.i2pradio.RadioService

class CoverArtLoader(
    val service: RadioService, 
    val uri: String, 
    val fetchOnline: Boolean, 
    val metadataBuilder: MediaMetadataCompat.Builder
) {
    suspend fun load() {
        try {
            // allowHardware(false) asks Coil for a software bitmap rather than a hardware one.
            val req = ImageRequest.Builder(service).data(uri).allowHardware(false).build()
            val res = if (ImageLoaderHolder.isCoverArtDisabled(service) && ImageLoaderHolder.isRemoteUrl(req.data?.toString())) {
                // This result never reaches the network and falls through to publishing the
                // metadata without artwork.
                ErrorResult(null, req, Throwable("Cover art disabled"))
            } else {
                (if (fetchOnline && ImageLoaderHolder.needsProxy(req.data?.toString())) ImageLoaderHolder.getProxiedImageLoader(service) else ImageLoaderHolder.getImageLoader(service)).execute(req)
            }
            if (res is SuccessResult) {
                // A drawable that is not a BitmapDrawable gives null here and is handled like a
                // failed load.
                val bitmap = (res.drawable as? BitmapDrawable)?.bitmap
                if (bitmap != null) {
                    metadataBuilder.putBitmap("android.media.metadata.ALBUM_ART", bitmap)
                    metadataBuilder.putBitmap("android.media.metadata.DISPLAY_ICON", bitmap)
                    service.mainHandler.post { service.mediaSession?.setMetadata(metadataBuilder.build()) }
                    // Returning here keeps the fallback post at the end from publishing the
                    // metadata a second time.
                    return
                }
            }
        } catch (e: Exception) {
            // Exceptions are only logged, and execution continues to the publish without artwork
            // below.
            Log.e("RadioService", "Failed to load cover art for media session", e)
        }
        // Without artwork the metadata is published as it is
        service.mainHandler.post { service.mediaSession?.setMetadata(metadataBuilder.build()) }
    }
}
