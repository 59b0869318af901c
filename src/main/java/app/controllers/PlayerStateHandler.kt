/*
 * Applies one kind of player update to the activity as a one-argument function object, with the
 * update chosen by the integer given at construction. The argument is cast to the type each case
 * expects, and a wrong type throws. The cases cover Tor status, the current station, playing and
 * buffering flags, cover art, posting the playing state, and otherwise starting a station in the
 * background. Station changes are found by comparing against the id and name stored on the
 * activity, and this handler keeps those up to date.
 */
package app.controllers

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.lifecycleScope

import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest

import com.opensource.i2pradio.MainActivity
import com.opensource.i2pradio.R
import com.opensource.i2pradio.data.RadioStation

import app.data.radio.ProxyType
import app.image.load
import app.image.loadWithPlaceholder
import app.tor.TorState
import app.ui2.CoverArtUpdate
import app.ui2.ImageRequestConfigurator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlayerStateHandler(
    private val activity: MainActivity,
    private val type: Int
) : (Any?) -> Unit {
    override fun invoke(param: Any?) {
        when (type) {
            0 -> {
                val state = param as TorState
                // Hands the view update to the UI thread, whatever thread invokes this handler.
                activity.runOnUiThread { activity.updateTorStatus(state) }
            }
            1 -> {
                val station = param as RadioStation?
                if (station == null) {
                    // With no station, the mini player is hidden and the stored id and name are
                    // cleared, so the next station counts as new.
                    activity.miniPlayerView.setStation(null)
                    activity.miniPlayerContainer.visibility = View.GONE
                    activity.viewModel.setMiniPlayerVisible(false)
                    activity.userStopped = false
                    activity.currentStationId = null
                    activity.currentStationName = null
                } else {
                    // For example, a stored id of 5 and an incoming id of 5 count as the same
                    // station. An incoming id of 0 compares names instead.
                    val id = station.id
                    val name = station.name
                    // Stations without an id are matched by name
                    val isDifferentStation = if (id != 0L) {
                        activity.currentStationId != id
                    } else {
                        activity.currentStationName != name
                    }
                    if (!isDifferentStation) {
                        // For the same station, only its fields are rebound and the mini player's
                        // visibility is left as it is.
                        activity.miniPlayerView.bindStation(station)
                        return
                    }
                    // A new station clears the user-stop flag and becomes the stored current
                    // station.
                    activity.userStopped = false
                    activity.currentStationId = id
                    activity.currentStationName = name
                    if (!activity.userStopped) {
                        activity.miniPlayerView.setStation(station)
                        activity.miniPlayerContainer.visibility = View.VISIBLE
                        activity.viewModel.setMiniPlayerVisible(true)
                    }
                }
            }
            2 -> {
                val isPlaying = param as Boolean?
                activity.miniPlayerView.setPlayingState(isPlaying!!)
            }
            3 -> {
                val isBuffering = param as Boolean?
                activity.miniPlayerView.setBufferingState(isBuffering!!)
            }
            4 -> {
                val coverArtUpdate = param as CoverArtUpdate?
                if (coverArtUpdate != null) {
                    val miniPlayerView = activity.miniPlayerView
                    val coverArtUrl = coverArtUpdate.coverArtUri
                    val coverArtImage = miniPlayerView.coverImage
                    // Art is loaded only when a URI is present and cover art is not disabled in
                    // settings. Otherwise the placeholder icon is shown.
                    if (coverArtUrl != null && !miniPlayerView.context
                            .getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                            .getBoolean("disable_cover_art", false)
                    ) {
                        coverArtImage.scaleType = ImageView.ScaleType.FIT_CENTER
                        // The proxy type comes from the station the mini player is showing, not
                        // from the update. With no station, the image is loaded directly.
                        val proxyType = miniPlayerView.currentStation?.getProxyTypeEnum()
                        // Tor and I2P stations use a separate loader
                        val useProxy = proxyType == ProxyType.TOR || proxyType == ProxyType.I2P
                        // The configurator receives the mini player view and the 0 variant.
                        val configure = ImageRequestConfigurator(miniPlayerView, 0)
                        if (useProxy) {
                            coverArtImage.loadWithPlaceholder(coverArtUrl, configure)
                        } else {
                            coverArtImage.load(coverArtUrl, configure)
                        }
                    } else {
                        // Placeholder path: clears the old image, then loads the radio icon with
                        // memory and disk caching off and a crossfade.
                        coverArtImage.scaleType = ImageView.ScaleType.FIT_CENTER
                        coverArtImage.setImageDrawable(null)
                        val imageLoader = Coil.imageLoader(coverArtImage.context)
                        val builder = ImageRequest.Builder(coverArtImage.context)
                            .data(R.drawable.ic_radio)
                            .target(coverArtImage)
                        builder.crossfade(true)
                        val policy = CachePolicy.DISABLED
                        builder.memoryCachePolicy(policy)
                        builder.diskCachePolicy(policy)
                        imageLoader.enqueue(builder.build())
                    }
                    val currentStation = miniPlayerView.currentStation
                    // The shown station keeps the update's cover URI, including null, so the
                    // view's copy stays in step with what is displayed.
                    miniPlayerView.currentStation = currentStation?.copy(coverArtUri = coverArtUrl)
                }
            }
            5 -> {
                val isPlaying = param as Boolean
                // postValue hands the value to the main thread, so this case may be invoked from
                // any thread.
                activity.viewModel.playingState.postValue(isPlaying)
            }
            else -> {
                // Any other type treats the argument as a station and plays it on the IO
                // dispatcher. The work runs in the activity's lifecycle scope and is cancelled
                // with it.
                val station = param as RadioStation
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    activity.playStation(station)
                }
            }
        }
    }
}
