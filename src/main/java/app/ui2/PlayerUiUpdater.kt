/*
 * A single callback type that does one of five player-screen updates, chosen by kind. Kind 0 shows
 * the current station, or the empty state when the station is null. Kind 1 swaps the play/pause
 * icon, kinds 2 and 3 set up Coil image requests for cover art, and every other kind passes a
 * RecordingState to the fragment. Kind 0 keeps the last shown station id in owner.pendingTime, so
 * entrance animations run only when the station changes. Kind 1 keeps the last play state in
 * owner.pendingState, and kind 0 creates a kind-2 instance to set up its cover-art request.
 */
package app.ui2

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import app.data.radio.ProxyType
import app.dispatch.ValueRunnable
import app.image.load
import app.image.loadWithPlaceholder
import coil.request.ImageRequest
import com.opensource.i2pradio.R
import com.opensource.i2pradio.data.RadioStation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The value's expected type depends on kind and is cast without a check, so a mismatched value
 * throws ClassCastException.
 */
class PlayerUiUpdater(val owner: PlayerFragment, val kind: Int) : (Any?) -> Any? {

    // kind selects which player UI update this callback performs
    override public fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val station = value as RadioStation?
                if (station == null) {
                    // playingContent fades out and is then hidden by AnimationRunnable code 2,
                    // while the other two containers only fade to transparent and stay visible.
                    owner.playingContent.animate().alpha(0.0f).setDuration(200).withEndAction(AnimationRunnable(owner, 2)).start()
                    owner.infoContainer.animate().alpha(0.0f).setDuration(200).start()
                    owner.controlsContainer.animate().alpha(0.0f).setDuration(200).start()
                    owner.emptyState.alpha = 0.0f
                    owner.emptyState.visibility = View.VISIBLE
                    owner.emptyState.animate().alpha(1.0f).setDuration(300).start()
                    // Clearing the last station id makes the next non-null station count as
                    // changed, so it animates in.
                    owner.pendingTime = null
                } else {
                    val pendingTime = owner.pendingTime
                    val stationId = station.id
                    // For example, last id 5 and new id 5 give false, so the views are only made
                    // visible and not animated again.
                    val stationChanged = pendingTime == null || pendingTime != stationId
                    owner.pendingTime = stationId
                    owner.emptyState.visibility = View.GONE
                    if (stationChanged) {
                        owner.playingContent.alpha = 0.0f
                        owner.playingContent.scaleX = 0.9f
                        owner.playingContent.scaleY = 0.9f
                        owner.playingContent.visibility = View.VISIBLE
                        owner.playingContent.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(350).setInterpolator(DecelerateInterpolator()).start()
                        owner.infoContainer.alpha = 0.0f
                        owner.infoContainer.translationY = 20.0f
                        owner.infoContainer.visibility = View.VISIBLE
                        // Start delays of 0, 100 and 200 ms make the three sections appear one
                        // after another.
                        owner.infoContainer.animate().alpha(1.0f).translationY(0.0f).setDuration(300).setStartDelay(100).setInterpolator(DecelerateInterpolator()).start()
                        owner.controlsContainer.alpha = 0.0f
                        owner.controlsContainer.translationY = 30.0f
                        owner.controlsContainer.visibility = View.VISIBLE
                        owner.controlsContainer.animate().alpha(1.0f).translationY(0.0f).setDuration(300).setStartDelay(200).setInterpolator(DecelerateInterpolator()).start()
                    } else {
                        owner.playingContent.visibility = View.VISIBLE
                        owner.infoContainer.visibility = View.VISIBLE
                        owner.controlsContainer.visibility = View.VISIBLE
                    }
                    owner.stationName.text = station.name
                    // The suffix appears only when useProxy is set. Genre "Jazz" on a Tor station
                    // shows "Jazz • Tor".
                    val protocolSuffix = when (if (station.useProxy) station.getProxyTypeEnum() else null) {
                        null -> ""
                        ProxyType.NONE -> ""
                        ProxyType.I2P -> " • I2P"
                        ProxyType.TOR -> " • Tor"
                        ProxyType.CUSTOM -> " • Custom"
                    }
                    owner.genreText.text = station.genre + protocolSuffix
                    owner.updateLikeButton(station.isLiked)

                    val stationUuid = station.radioBrowserUuid
                    // Only a station with a non-empty radioBrowserUuid starts
                    // StationLoaderCoroutine on the IO dispatcher; with none, the info button is
                    // hidden.
                    if (stationUuid != null && stationUuid.length != 0) {
                        val scope = owner.lifecycleScope
                        val block = StationLoaderCoroutine(station, owner)
                        scope.launch(Dispatchers.IO, block = block)
                    } else {
                        val infoButton = owner.infoButton
                        if (infoButton != null) {
                            infoButton.visibility = View.GONE
                        }
                    }
                    // Metadata and stream info from the previous station are hidden on a change
                    // but kept when the same station is updated again.
                    if (stationChanged) {
                        owner.metadataText.visibility = View.GONE
                        owner.streamInfoText.visibility = View.GONE
                    }

                    val logoUrl = station.coverArtUri
                    // Cover art loads only when a URL exists and the disable_cover_art preference
                    // is off; otherwise the notification icon is loaded through Coil with both
                    // caches disabled.
                    if (logoUrl != null && !owner.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getBoolean("disable_cover_art", false)) {
                        owner.coverArt.setScaleType(ImageView.ScaleType.FIT_CENTER)
                        val type = station.getProxyTypeEnum()
                        // Tor and I2P stations go through loadWithPlaceholder and all others
                        // through load, and both get the same kind-2 instance.
                        val isOnion = type == ProxyType.TOR || type == ProxyType.I2P
                        val requestSettings = PlayerUiUpdater(owner, 2)
                        if (isOnion) {
                            loadWithPlaceholder(owner.coverArt, logoUrl, requestSettings)
                        } else {
                            load(owner.coverArt, logoUrl, requestSettings)
                        }
                    } else {
                        owner.coverArt.setScaleType(ImageView.ScaleType.FIT_CENTER)
                        // Clearing the image first removes the previous station's art before the
                        // fallback request completes.
                        owner.coverArt.setImageDrawable(null as Drawable?)
                        coil.Coil.imageLoader(owner.coverArt.getContext()).enqueue(coil.request.ImageRequest.Builder(owner.coverArt.getContext()).data(R.drawable.ic_notification).target(owner.coverArt).apply { crossfade(true); memoryCachePolicy(coil.request.CachePolicy.DISABLED); diskCachePolicy(coil.request.CachePolicy.DISABLED) }.build())
                    }
                }
                return Unit
            }

            1 -> {
                val isPlaying = value as Boolean
                val iconRes = if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play

                val pendingState = owner.pendingState
                // The icon fades only when a previous state exists and differs, and ValueRunnable
                // receives the new icon resource at the end of the fade. On the first call
                // pendingState is null, so the icon is set directly.
                if (pendingState != null && pendingState != isPlaying) {
                    owner.playPauseButton.animate()
                        .alpha(0.0f)
                        .setDuration(100)
                        .withEndAction(ValueRunnable(iconRes, 2, owner))
                        .start()
                } else {
                    owner.playPauseButton.setImageResource(iconRes)
                }
                // Stores the state that the next call compares against.
                owner.pendingState = isPlaying
                return Unit
            }

            2 -> {
                val imageRequestBuilder = value as ImageRequest.Builder
                imageRequestBuilder.crossfade(true)
                // The memory cache is both read and written, and the disk cache keeps the
                // builder's setting. The placeholder and error image are both the notification
                // icon, and CoverArtListener2 receives the request's events.
                imageRequestBuilder.memoryCachePolicy(coil.request.CachePolicy.ENABLED)
                imageRequestBuilder.placeholder(R.drawable.ic_notification)
                imageRequestBuilder.error(R.drawable.ic_notification)
                imageRequestBuilder.listener(CoverArtListener2(owner))
                return Unit
            }

            3 -> {
                val imageRequestBuilder = value as ImageRequest.Builder
                imageRequestBuilder.crossfade(true)
                // WRITE_ONLY stores the result but never reads a cached copy, so each request
                // fetches the image again.
                imageRequestBuilder.memoryCachePolicy(coil.request.CachePolicy.WRITE_ONLY)
                imageRequestBuilder.diskCachePolicy(coil.request.CachePolicy.WRITE_ONLY)
                imageRequestBuilder.placeholder(R.drawable.ic_notification)
                imageRequestBuilder.error(R.drawable.ic_notification)
                imageRequestBuilder.listener(CoverArtListener(owner))
                return Unit
            }

            else -> {
                // Every kind outside 0 to 3 expects a RecordingState.
                val recordingState = value as RecordingState
                owner.updateRecordingUi(recordingState)
                return Unit
            }
        }
    }
}
