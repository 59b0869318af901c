/*
 * Runs the now-playing screen: it binds to RadioService and registers a local broadcast receiver
 * when the view is created, and releases both in onDestroyView. Station, playing and recording
 * state come from the activity-scoped RadioViewModel through LiveData observers tied to the view's
 * lifecycle. Service events reach stateReceiver, which calls back into the public update methods
 * here. Clicks and long clicks go to separate listener classes that receive this fragment and a
 * kind code. A once-per-second runnable on mainHandler keeps the recording timer current, and it
 * is removed whenever recording stops or the view goes away.
 */
package app.ui2

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.data.radio.RadioStationRepository
import app.controllers.RadioBroadcastReceiver
import app.controllers.RadioServiceConnection
import app.radio.station.StationRepository
import com.google.android.material.color.MaterialColors
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.opensource.i2pradio.R
import com.opensource.i2pradio.RadioService

/**
 * Shows the current station with play/pause, record, volume, like and equalizer controls. It binds
 * to RadioService and listens for its local broadcasts only while its view exists.
 */
class PlayerFragment : Fragment() {

    // -----------------------------------------------------------------
    // UI Elemente
    // -----------------------------------------------------------------
    lateinit var coverArt: ImageView
    /**
     * Used only as the target of the window-insets listener set in onCreateView.
     */
    private lateinit var rootContainer: ConstraintLayout
    private var titleText: TextView? = null
    private var subtitleText: TextView? = null
    lateinit var metadataText: TextView
    lateinit var streamInfoText: TextView
    lateinit var likeButton: MaterialButton
    /**
     * Nullable, and its listener is attached with ?., so a layout without this view is tolerated.
     */
    var infoButton: MaterialButton? = null
    lateinit var playPauseButton: FloatingActionButton
    private lateinit var recordButton: FloatingActionButton
    private lateinit var volumeButton: FloatingActionButton
    private var topOverlay: View? = null
    private var coverOverlay: View? = null // Auf dem Cover
    /**
     * Shown instead of the play button while buffering; see updateBufferingUi.
     */
    private lateinit var bufferingIndicator: CircularProgressIndicator

    // Recording UI
    var recordingCard: MaterialCardView? = null
    /**
     * Runs pulseAnimation while recording; the animation is cleared when recording stops and in
     * onDestroyView.
     */
    private var pulseView: View? = null
    var elapsedText: TextView? = null
    /** Buffer ahead of the playback position (RadioBroadcastReceiver 5), where the layout has one. */
    var bufferProgressIndicator: com.google.android.material.progressindicator.LinearProgressIndicator? = null
    /**
     * Read-only alias that returns the same view as elapsedText.
     */
    val elapsedTimeText: TextView? get() = elapsedText
    /** The ICY artist and title last broadcast (METADATA_CHANGED). */
    var currentArtist: String? = null
    var currentTitle: String? = null

    // Equalizer button
    private lateinit var equalizerButton: MaterialButton

    // Loading Overlay
    var loadingOverlay: View? = null
    private var errorText: TextView? = null

    // Progress Indikatoren
    private var linearProgress: LinearProgressIndicator? = null
    /**
     * Shown and hidden together with bufferingIndicator in updateBufferingUi.
     */
    private var loadingSpinner: CircularProgressIndicator? = null

    /**
     * True only from the end of onCreateView until onDestroyView.
     */
    @JvmField var viewReady = false
    var lastUrl: String? = null
    var lastTitle: String? = null
    /**
     * Both repositories are created in onCreateView and read through the repository and
     * radioBrowserRepository getters below.
     */
    private var settings: RadioStationRepository? = null
    private var artCache: StationRepository? = null
    /**
     * onDestroyView unbinds only while this is true, then resets it to false.
     */
    var bound = false
    /**
     * onDestroyView resets pendingState to null and leaves pendingTime as it is.
     */
    var pendingState: Boolean? = null
    var pendingTime: Long? = null
    
    // Schatten
    private var shadowLeft: View? = null
    private var shadowRight: View? = null
    
    // Volume Handling
    var savedVolume = 1f
    /**
     * When true, updateVolumeIcon shows volume-off whatever the player volume is.
     */
    @JvmField var muted = false

    /**
     * Scoped to the activity, so this state outlives the fragment's view and is shared with other
     * fragments of the same activity.
     */
    val viewModel: RadioViewModel by viewModels(
        ownerProducer = { requireActivity() }
    )

    /**
     * One instance serves the fragment's whole life and is reused by every bindService and
     * unbindService call, since unbindService must get the same connection object that was bound.
     */
    private val serviceConnection = RadioServiceConnection(1, this)
    /**
     * Stays null until the service connects; updateVolumeIcon falls back to 1f in the meantime.
     */
    @JvmField var radioService: RadioService? = null

    /**
     * Bound to the main looper, so the timer runnable may touch views directly.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Dismissed and set back to null in onDestroyView.
     */
    var dialog: Dialog? = null

    // Animation
    private val pulseAnimation by lazy {
        // Lazy, so it is built on first use. It fades between full and 30 percent opacity every
        // 800 ms and reverses forever until clearAnimation.
        AlphaAnimation(1f, 0.3f).apply {
            duration = 800
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        }
    }
    
    // Elapsed time updater
    private val elapsedTimeUpdater = object : Runnable {
        // Reschedules itself each second only while recordingState reports recording, so the chain
        // ends on its own after recording stops. Example: a start 125 seconds ago gives 2 minutes
        // 5 seconds, shown as 02:05.
        override fun run() {
            val state = viewModel.recordingState.value
            if (state != null && state.isRecording) {
                val elapsed = (System.currentTimeMillis() - state.startTimeMillis) / 1000
                val minutes = elapsed / 60
                val seconds = elapsed % 60
                elapsedText?.text = String.format("%02d:%02d", minutes, seconds)
                mainHandler.postDelayed(this, 1000)
            }
        }
    }

    /**
     * Order matters: the views must be found before listeners, observers and updateVolumeIcon
     * touch them, and viewReady is set only at the end.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_now_playing, container, false)

        settings = RadioStationRepository(requireContext())
        artCache = StationRepository(requireContext())

        // Bindings
        rootContainer = view.findViewById(R.id.rootContainer)
        coverArt = view.findViewById(R.id.playerAlbumArt)
        titleText = view.findViewById(R.id.playerTitle)
        subtitleText = view.findViewById(R.id.playerSubtitle)
        metadataText = view.findViewById(R.id.playerMetadata)
        // Each listener class receives this fragment and a kind code that selects its action.
        metadataText.setOnLongClickListener(NowPlayingLongClick(this, 0))
        streamInfoText = view.findViewById(R.id.playerStreamInfo)
        likeButton = view.findViewById(R.id.likeButton)
        infoButton = view.findViewById(R.id.infoButton)
        playPauseButton = view.findViewById(R.id.playPauseButton)
        recordButton = view.findViewById(R.id.recordButton)
        volumeButton = view.findViewById(R.id.volumeButton)
        
        // Gradients/Overlays
        topOverlay = view.findViewById(R.id.playerTopOverlay)
        bufferingIndicator = view.findViewById(R.id.bufferingIndicator)
        coverOverlay = view.findViewById(R.id.playerCoverOverlay)
        
        recordingCard = view.findViewById(R.id.recordingCard)
        pulseView = view.findViewById(R.id.pulseView)
        elapsedText = view.findViewById(R.id.elapsedText)
        equalizerButton = view.findViewById(R.id.equalizerButton)
        
        // Loading Overlay Views
        loadingOverlay = view.findViewById(R.id.loadingOverlay)
        errorText = view.findViewById(R.id.errorText)
        linearProgress = view.findViewById(R.id.linearProgress)
        val placeholderIcon = view.findViewById<TextView>(R.id.placeholderIcon)
        loadingSpinner = view.findViewById(R.id.loadingSpinner)
        // These four are lateinit fields declared at the end of the class.
        playingContent = view.findViewById(R.id.playingContent)
        infoContainer = view.findViewById(R.id.infoContainer)
        controlsContainer = view.findViewById(R.id.controlsContainer)
        emptyState = view.findViewById(R.id.emptyState)
        
        val audioManager = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager

        val intent = Intent(requireContext(), RadioService::class.java)
        // Unbinding in onDestroyView depends on the bound flag, so the two must stay paired.
        requireContext().bindService(intent, serviceConnection, 0x01) // BIND_AUTO_CREATE

        // Only broadcasts with one of these actions reach stateReceiver, so a new service event
        // needs its action added here.
        val filter = IntentFilter().apply {
            addAction("com.opensource.i2pradio.METADATA_CHANGED")
            addAction("com.opensource.i2pradio.STREAM_INFO_CHANGED")
            addAction("com.opensource.i2pradio.PLAYBACK_STATE_CHANGED")
            addAction("com.opensource.i2pradio.RECORDING_ERROR")
            addAction("com.opensource.i2pradio.RECORDING_COMPLETE")
            addAction("com.opensource.i2pradio.COVER_ART_CHANGED")
            addAction("com.opensource.i2pradio.PLAYBACK_TIME_UPDATE")
            addAction("com.opensource.i2pradio.STREAM_ERROR")
            addAction("com.opensource.i2pradio.LIKE_STATE_CHANGED")
        }
        // Registered once per view and unregistered in onDestroyView. Every view creation must
        // meet exactly one destroy.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(stateReceiver, filter)

        // Init UI
        likeButton.setOnClickListener(PlayerClickListener(this, 2))
        infoButton?.setOnClickListener(PlayerClickListener(this, 3))
        equalizerButton.setOnClickListener(PlayerClickListener(this, 4))

        // This listener replaces the container's own inset handling. Returning the insets
        // unchanged applies no padding here and leaves them unconsumed for child views.
        ViewCompat.setOnApplyWindowInsetsListener(rootContainer) { _, insets ->
            insets
        }

        // A TextView scrolls a marquee only while selected. This has an effect only if the layout
        // gives it marquee ellipsizing.
        metadataText.isSelected = true

        // Volume Init
        updateVolumeIcon()

        // Volume Click
        volumeButton.setOnClickListener(PlayerClickListener(this, 5))

        // Volume Long Click (Toggle Mute)
        volumeButton.setOnLongClickListener(NowPlayingLongClick(this, 1))

        // Open Player UI Button
        val openPlayerUi = view.findViewById<MaterialButton>(R.id.openPlayerUi)

        // openPlayerUi comes from a non-nullable lookup, so the layout must contain this view or
        // this call throws.
        openPlayerUi.setOnClickListener(PlayerClickListener(this, 6))

        shadowLeft = view.findViewById(R.id.playerShadowLeft)
        shadowRight = view.findViewById(R.id.playerShadowRight)

        // Only the null case is handled here. With a non-null station, the button icon follows
        // playing.
        viewModel.selectedStation.observe(viewLifecycleOwner) { station ->
            if (station == null) {
                updatePlayButtonState(false)
            }
        }
        // The station itself (name, genre, like state, cover art) or the empty state.
        viewModel.selectedStation.observe(viewLifecycleOwner) { station -> PlayerUiUpdater(this, 0).invoke(station) }
        // A new observer gets the current value once the view is started, so the icon matches the
        // playing state without waiting for a change.
        viewModel.playing.observe(viewLifecycleOwner) { playing ->
            updatePlayButtonState(playing)
        }
        playPauseButton.setOnClickListener(PlayerClickListener(this, 0))
        recordButton.setOnClickListener(PlayerClickListener(this, 1))
        // Also replays the current value after the view is recreated, which restores the card and
        // timer; onResume repeats this.
        viewModel.recordingState.observe(viewLifecycleOwner) { state ->
            updateRecordingUi(state)
        }

        // Set last, so the flag is never true before every lateinit view is assigned.
        viewReady = true
        return view
    }
    /**
     * Called for every playing change and when the selected station becomes null.
     */
    private fun updatePlayButtonState(playing: Boolean) {
        val iconRes = if (playing) R.drawable.ic_pause_rounded else R.drawable.ic_play_rounded
        playPauseButton.setImageResource(iconRes)

        // updateStreamInfo(0, "") leaves the old text showing because a blank codec is skipped.
        // Hiding it here is what clears it on pause.
        if (!playing) {
            updateStreamInfo(0, "")
            streamInfoText.visibility = View.GONE
        }
    }

    /**
     * Touches the lateinit likeButton, so calling it before onCreateView assigns the view throws;
     * viewReady tells outside callers when that is done.
     */
    fun updateLikeButton(state: Boolean) {
        val iconRes = if (state) R.drawable.ic_heart else R.drawable.ic_heart_outline

        likeButton.setIconResource(iconRes)

        if (state) {
            likeButton.setIconTintResource(R.color.like_active)
        } else {
            // The unliked tint follows the theme's colorOnSurface, or white if the attribute is
            // missing.
            likeButton.iconTint = ColorStateList.valueOf(
                MaterialColors.getColor(
                    requireContext(),
                    R.attr.colorOnSurface,
                    android.graphics.Color.WHITE
                )
            )
        }
    }

    /**
     * Called by the recordingState observer and by onResume, so one state can arrive twice. Each
     * call replays the fade and restarts the timer from the stored start time, so a repeat shows
     * the same result.
     */
    fun updateRecordingUi(state: RecordingState) {
        if (state.isRecording) {
            recordButton.setImageResource(R.drawable.ic_stop)

            // Stop Button in Rot
            val accentColor = MaterialColors.getColor(requireContext(), R.attr.colorError, 0xFFFF0000.toInt())
            val onAccentColor = MaterialColors.getColor(requireContext(), R.attr.colorOnError, 0xFFFFFFFF.toInt())

            recordButton.backgroundTintList = ColorStateList.valueOf(accentColor)
            recordButton.imageTintList = ColorStateList.valueOf(onAccentColor)

            // Recording Indikator zeigen
            recordingCard?.apply {
                visibility = View.VISIBLE
                // Resetting alpha to 0 makes every call replay the fade from hidden.
                alpha = 0f
                animate().alpha(1f).setDuration(200).start()
            }
            
            // Animation starten
            pulseView?.startAnimation(pulseAnimation)
            
            // Startwert des Timers aus dem laufenden Aufnahmezustand
            val current = viewModel.recordingState.value
            // Read from recordingState, the same source the updater uses. Falls back to 0 when
            // that says not recording.
            val elapsed = if (current != null && current.isRecording) {
                (System.currentTimeMillis() - current.startTimeMillis) / 1000
            } else 0L
            
            // Example: 3725 seconds give 62 minutes and 5 seconds, shown as 62:05; minutes never
            // roll over into hours.
            val minutes = elapsed / 60
            val seconds = elapsed % 60
            elapsedText?.text = String.format("%02d:%02d", minutes, seconds)
            
            // Updater starten
            mainHandler.removeCallbacks(elapsedTimeUpdater)
            // Removing first leaves at most one chain of ticks. The first tick runs at once, then
            // every second.
            mainHandler.post(elapsedTimeUpdater)

        } else {
            recordButton.setImageResource(R.drawable.ic_record)

            // Button Farbe zurücksetzen
            val onPrimary = MaterialColors.getColor(requireContext(), R.attr.colorOnPrimary, 0xFFFFFFFF.toInt())
            val primary = MaterialColors.getColor(requireContext(), R.attr.colorPrimary, 0xFF0000FF.toInt())

            recordButton.backgroundTintList = ColorStateList.valueOf(primary)
            recordButton.imageTintList = ColorStateList.valueOf(onPrimary)

            // Anzeige verstecken
            pulseView?.clearAnimation()
            // GONE is set only when the fade ends, so the card stays clickable during the 200 ms
            // fade.
            recordingCard?.animate()?.alpha(0f)?.setDuration(200)?.withEndAction {
                // If recording restarts within the 200 ms, the new fade-in cancels this animation
                // and its end action is skipped, so the card stays visible.
                recordingCard?.visibility = View.GONE
            }?.start()
            
            // Stops the timer at once rather than waiting for the runnable's own state check.
            mainHandler.removeCallbacks(elapsedTimeUpdater)
        }
    }

    /**
     * Built with the fragment, so the same instance is registered in onCreateView and unregistered
     * in onDestroyView.
     */
    private val stateReceiver = RadioBroadcastReceiver(5, this)

    /**
     * Before the service connects, volume reads as 1f, so the icon shows volume-up unless muted.
     */
    fun updateVolumeIcon() {
        val volume = radioService?.player?.volume ?: 1f
        // Example: a player volume of 0f shows volume-off even when muted is false.
        val iconRes = if (muted || volume == 0f) {
            R.drawable.ic_volume_off
        } else {
            R.drawable.ic_volume_up
        }
        volumeButton.setImageResource(iconRes)
    }

    /**
     * Any positive bitrate rewrites the text even if codec is blank. updatePlayButtonState calls
     * this with 0 and an empty codec, which changes nothing.
     */
    fun updateStreamInfo(bitrate: Int, codec: String) {
        if (bitrate > 0) {
            // Integer division truncates. For example, 128000 gives "128 kbps • MP3", and 127999
            // gives 127.
            val kbps = bitrate / 1000
            streamInfoText.text = "$kbps kbps • $codec"
            streamInfoText.visibility = View.VISIBLE
        } else {
            // With no bitrate, a blank or "Unknown" codec leaves the text and visibility as they
            // were.
            if (!codec.isBlank() && codec != "Unknown") {
                streamInfoText.text = codec
                streamInfoText.visibility = View.VISIBLE
            }
        }
    }

    // --- Loading State Handling ---
    fun setLoadingOverlayVisible(visible: Boolean) {
        // Without a current station, a request to show fades the overlay out instead.
        if (visible && viewModel.currentStation != null) {
            // Skipped when already visible, so a repeat call does not flash it back to 0 alpha.
            if (loadingOverlay?.visibility != View.VISIBLE) {
                // Einblenden
                loadingOverlay?.alpha = 0f
                loadingOverlay?.visibility = View.VISIBLE
                loadingOverlay?.animate()?.alpha(1f)?.setDuration(200)?.start()
            }
        } else {
            // Ausblenden
            loadingOverlay?.animate()?.alpha(0f)?.setDuration(200)?.withEndAction {
                loadingOverlay?.visibility = View.GONE
            }?.start()
        }
    }

    fun updateBufferingUi(isBuffering: Boolean) {
        // With no current station, a buffering report is treated as not buffering and the play
        // button stays shown.
        if (isBuffering && viewModel.currentStation != null) {
            bufferingIndicator.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            playPauseButton.visibility = View.INVISIBLE

            loadingSpinner?.visibility = View.VISIBLE
        } else {
            bufferingIndicator.visibility = View.GONE
            playPauseButton.visibility = View.VISIBLE

            loadingSpinner?.visibility = View.GONE
        }
    }

    /**
     * Safe to run on every resume because updateRecordingUi removes pending timer callbacks before
     * posting.
     */
    override fun onResume() {
        super.onResume()
        // Aufnahmezustand wiederherstellen (startet den Timer neu, falls die Aufnahme noch läuft)
        viewModel.recordingState.value?.let { state ->
            updateRecordingUi(state)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared first, so anything checking viewReady stops touching the views being released.
        viewReady = false
        // mainHandler outlives the view, so a pending tick must be removed here or it would keep
        // writing to the old elapsedText.
        mainHandler.removeCallbacks(elapsedTimeUpdater)
        pulseView?.clearAnimation()
        pendingState = null
        // Must be the same receiver instance that onCreateView registered.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(stateReceiver)
        // Dismissed with the view so the dialog does not outlive the screen it belongs to.
        dialog?.dismiss()
        dialog = null
        // unbindService throws IllegalArgumentException for a connection that is not bound, which
        // the bound flag prevents.
        if (bound) {
            requireContext().unbindService(serviceConnection)
            bound = false
        }
    }

    // Names the page's helpers use (PlayerUiUpdater, AnimationRunnable, like and save coroutines).
    lateinit var playingContent: View
    lateinit var infoContainer: View
    lateinit var controlsContainer: View
    lateinit var emptyState: View
    /**
     * These getters use !!, so each one throws if read before onCreateView has assigned its
     * backing field.
     */
    val stationName: TextView get() = titleText!!
    val genreText: TextView get() = subtitleText!!
    val repository: RadioStationRepository get() = settings!!
    val radioBrowserRepository: StationRepository get() = artCache!!

    /**
     * Takes the format arguments first and the resource id last, and spreads the array into
     * getString's varargs. Example: a one-element array fills a string's single placeholder.
     */
    fun formatString(args: Array<Any?>, resId: Int): String = getString(resId, *args)

}
