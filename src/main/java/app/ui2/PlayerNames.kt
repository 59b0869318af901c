package app.ui2

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.data.radio.ProxyType
import com.opensource.i2pradio.data.RadioStation

// The names the now-playing page and its helpers use for members that RadioViewModel and
// RadioStation hold under other names.

val RadioViewModel.playingFlagView: LiveData<Boolean> get() = playing
val RadioViewModel.recordingStateView: MutableLiveData<RecordingState> get() = recordingState
val RadioViewModel.mutableRecordingState: MutableLiveData<RecordingState> get() = recordingState
val RadioViewModel.currentStationData: LiveData<RadioStation?> get() = selectedStation
val RadioViewModel.appContext: Application get() = getApplication()
fun RadioViewModel.getCurrentStation(): RadioStation? = currentStation
fun RadioViewModel.setPlayingFlag(isPlaying: Boolean) = setPlaying(isPlaying)
/** The controllers report STATE_BUFFERING through this name. */
fun RadioViewModel.setRecordingFlag(isBuffering: Boolean) = setBuffering(isBuffering)

val RadioStation.url: String get() = streamUrl
val RadioStation.proxyEnabled: Boolean get() = useProxy
val RadioStation.logoUrl: String? get() = coverArtUri
val RadioStation.radioBrowserId: String? get() = radioBrowserUuid
/** A station played through a proxy shows its network after the genre. */
val RadioStation.showType: Boolean get() = useProxy
/** Only directory stations have details to look up (and a save button). */
val RadioStation.metadataUrl: String? get() = radioBrowserUuid
fun RadioStation.type(): ProxyType = getProxyTypeEnum()
/** The library list keys its rows by this name for the station id. */
val RadioStation.itemId: Long get() = id
val RadioStation.isFavorite: Boolean get() = isLiked
