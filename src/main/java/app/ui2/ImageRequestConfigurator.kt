/*
 * Configures a Coil image request for a MiniPlayerView in one of two ways, chosen by kind. Both
 * ways crossfade, use the radio drawable as placeholder and error image, and attach a scale
 * listener built from the same holder.
 */
package app.ui2

import coil.request.CachePolicy
import coil.request.ImageRequest
import com.opensource.i2pradio.R

class ImageRequestConfigurator(
    private val holder: MiniPlayerView,
    private val kind: Int
) : (ImageRequest.Builder) -> Unit {

    override fun invoke(builder: ImageRequest.Builder) {
        // kind 0 uses write-only caching and CoverScaleListener, any other value ThumbnailScaleListener
        when (kind) {
            0 -> {
                builder.crossfade(true)
                // Write-only caching: cached covers are never read back
                builder.memoryCachePolicy(CachePolicy.WRITE_ONLY)
                builder.diskCachePolicy(CachePolicy.WRITE_ONLY)
                builder.placeholder(R.drawable.radio)
                builder.error(R.drawable.radio)
                builder.listener(CoverScaleListener(holder))
            }
            else -> {
                builder.crossfade(true)
                builder.placeholder(R.drawable.radio)
                builder.error(R.drawable.radio)
                builder.listener(ThumbnailScaleListener(holder))
            }
        }
    }
}
