package app.ui2

import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.prefs.AppPrefs
import com.opensource.i2pradio.RadioService
import com.opensource.i2pradio.data.RadioStation

/**
 * Holds the selected station and playback and recording state. Station changes are also saved
 * through AppPrefs, including null.
 */
class RadioViewModel(application: android.app.Application) : AndroidViewModel(application) {

    private val _selectedStation = MutableLiveData<RadioStation?>()
    private val _playing = MutableLiveData(false)
    private val _buffering = MutableLiveData(false)
    private val _recordingState = MutableLiveData(RecordingState(0L, false))
    private val _events = MutableLiveData<CoverArtUpdate?>()
    private val _crossStationRecording = MutableLiveData(false)
    private val _miniPlayerVisible = MutableLiveData(false)
    private val _saved = MutableLiveData(false)

    val selectedStation: LiveData<RadioStation?> = _selectedStation
    val playing: LiveData<Boolean> = _playing
    val buffering: LiveData<Boolean> = _buffering
    val recordingState: MutableLiveData<RecordingState> = _recordingState
    val events: LiveData<CoverArtUpdate?> = _events
    val crossStationRecording: LiveData<Boolean> = _crossStationRecording
    val miniPlayerVisible: LiveData<Boolean> = _miniPlayerVisible
    val saved: LiveData<Boolean> = _saved
    /** Posted from any thread by the mini player's play/pause callback. */
    val playingState: MutableLiveData<Boolean> = _playing

    val currentStation: RadioStation? get() = _selectedStation.value

    fun setPlaying(isPlaying: Boolean) { _playing.value = isPlaying }

    fun setBuffering(isBuffering: Boolean) { _buffering.value = isBuffering }

    fun setCrossStationRecording(enabled: Boolean) { _crossStationRecording.value = enabled }

    fun setMiniPlayerVisible(visible: Boolean) { _miniPlayerVisible.value = visible }

    fun setSaved(isSaved: Boolean) { _saved.value = isSaved }

    /** Sets the like flag of the current station; does nothing when no station is selected. */
    fun setStationLiked(isLiked: Boolean) {
        _selectedStation.value?.let { current ->
            val updated = current.copy(isLiked = isLiked)
            _selectedStation.value = updated
            AppPrefs.saveStation(getApplication(), updated)
        }
    }

    /** Makes the saved station with this id the current one; an unknown id changes nothing. */
    suspend fun loadStation(stationId: Long) = LoadStationJob(this, stationId).run()

    /**
     * Sets the cover art of the current station. A stationId of -1 updates whatever station is
     * current; otherwise only a matching id is updated. The event is posted even when no station
     * is selected.
     */
    fun updateCoverArt(coverArtUri: String?, stationId: Long = -1) {
        _selectedStation.value?.let { current ->
            if (stationId == -1L || current.id == stationId) {
                val updated = current.copy(coverArtUri = coverArtUri)
                _selectedStation.value = updated
                AppPrefs.saveStation(getApplication(), updated)
            }
        }
        _events.value = CoverArtUpdate(coverArtUri, stationId)
    }

    /**
     * Does nothing when no station is selected.
     */
    fun setStationRecordAcrossStations(enabled: Boolean) {
        _selectedStation.value?.let { station ->
            // The station has no such column; the flag is kept in crossStationRecording.
            val updated = station.copy()
            setCrossStationRecording(enabled)
            _selectedStation.value = updated
            AppPrefs.saveStation(getApplication(), updated)
        }
    }

    fun switchStation(station: RadioStation?) {
        val prev = _selectedStation.value
        _selectedStation.value = station
        AppPrefs.saveStation(getApplication(), station)

        // A null station means playback stopped, so any active recording is stopped too.
        if (station == null) {
            // Playback stopped — clean up recording if active
            if (_recordingState.value?.isRecording == true) {
                stopRecording()
            }
            return
        }

        if (_recordingState.value?.isRecording == true && prev != null) {
            // Compare by id when both have one, otherwise by stream URL
            val sameStation = if (station.id != 0L && prev.id != 0L) station.id == prev.id
                              else station.streamUrl == prev.streamUrl
            // Switching to the same station leaves the recording untouched.
            if (sameStation) return

            val ctx = getApplication<android.app.Application>()
            val recordAcross = ctx.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                .getBoolean("record_across_stations", false)
            val recordEvery = ctx.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                .getBoolean("record_all_stations", false)

            // record_all_stations takes precedence over record_across_stations. When both are
            // false, the recording stops.
            if (recordEvery) {
                // Switch recording to the new stream
                val recordIntent = Intent(getApplication(), RadioService::class.java).apply {
                    action = "com.opensource.i2pradio.SWITCH_RECORDING_STREAM"
                    putExtra("stream_url", station.streamUrl)
                    putExtra("station_name", station.name)
                    // A null proxy host is sent as an empty string.
                    putExtra("proxy_host", station.proxyHost ?: "")
                    putExtra("proxy_port", station.proxyPort)
                    putExtra("proxy_type", station.getProxyTypeEnum().name)
                    putExtra("hls_hint", station.hlsHint)
                    putExtra("codec_hint", station.codecHint)
                }
                getApplication<android.app.Application>().startService(recordIntent)
            } else if (recordAcross) {
                // Keep the current recording going
            } else {
                stopRecording()
            }
        }
    }

    fun stopRecording() {
        val current = _recordingState.value ?: return
        if (!current.isRecording) return
        // State is reset before the service is told. Because of the early returns, a repeated call
        // sends no second intent.
        _recordingState.value = RecordingState(0L, false)
        val recordIntent = Intent(getApplication(), RadioService::class.java).apply {
            action = "com.opensource.i2pradio.STOP_RECORDING"
        }
        getApplication<android.app.Application>().startService(recordIntent)
    }
}
