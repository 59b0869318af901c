/*
 * Runs playback as a bound and started service. onStartCommand maps action intents to calls. PLAY
 * stores the station and its proxy, applies the settings' forced routing and the Tor manager's
 * port, resolves a playlist if needed, and passes the URL to startStream, which builds an
 * ExoPlayer on an OkHttp client from createClient. Status goes out as local broadcasts,
 * media-session state and a foreground notification. Retries, the sleep timer and UI tasks run as
 * Runnables posted to handler on the main looper. Recording copies the stream on its own thread to
 * a file or a chosen document, and shares recordingEnabled, stationChanged and the current fields
 * with the main thread to stop or switch.
 */
package com.opensource.i2pradio

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.DocumentsContract
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.net.toUri
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.MediaItem
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.common.C
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import app.audio.EqualizerManager
import app.controllers.AudioFocusListener
import app.controllers.CleanupTask
import app.controllers.CoverArtLoader
import app.controllers.ErrorNotifier
import app.controllers.MediaSessionCallback
import app.controllers.StreamProbeResult
import app.controllers.NetworkChangeCallback
import app.controllers.PlaylistLoader
import app.controllers.ProgressThrottle
import app.controllers.ProxyAuthenticator
import app.controllers.ProxyErrorInterceptor
import app.controllers.RadioPlayerListener
import app.controllers.RadioServiceTask
import app.controllers.RecordResult
import app.controllers.RecordingCallSetter
import app.controllers.ResolveStationCoroutine
import app.controllers.ResolvedStream
import app.controllers.ServiceBinder
import app.controllers.ServiceSupplier
import app.controllers.StartTask
import app.controllers.StationSwitchJob
import app.controllers.TaskRunner
import app.data.radio.ProxyType
import app.data.radio.RadioStationRepository
import app.image.BandwidthCountingBody
import app.prefs.AppPrefs
import app.tor.TorManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/**
 * The playback service: plays a station's stream with ExoPlayer through the station's proxy,
 * reports state, metadata and errors as local broadcasts, and runs the sleep timer and recording.
 */
class RadioService : Service() {

    companion object {
        /** Separators tried in order to split an ICY title into artist and title. */
        @JvmField
        val ARTIST_TITLE_SEPARATORS = listOf(" - ", " – ", " — ", " | ", " ~ ")

        /** An HTTP error of the station itself (gone, geoblocked, auth required). */
        @JvmStatic
        fun broadcastStationError(service: RadioService, tag: String) = reportPlaybackError(service, tag)

        /**
         * MainActivity's receiver listens for STREAM_ERROR. The tag in stream_error_type names the
         * cause, such as tor_not_connected or max_retries from this class.
         */
        @JvmStatic
        fun reportPlaybackError(service: RadioService, tag: String) {
            service.broadcast(Intent("com.opensource.i2pradio.STREAM_ERROR").putExtra("stream_error_type", tag))
        }

        /**
         * Asks a stream that the recording switches to for its ICY name, through the current
         * proxy; null when it can't be reached.
         */
        @JvmStatic
        fun resolveStream(service: RadioService, name: String?, url: String, proxyPort: Int, proxy: ProxyType, recordingEnabled: Boolean, title: String?): StreamProbeResult? =
            try {
                // The client comes from createClient, so the probe follows whatever proxy fields
                // the service holds when it runs. Only the icy-name header is read, and use closes
                // the response. Any exception, including a malformed URL, gives null.
                service.createClient().newCall(Request.Builder().url(url).header("Icy-MetaData", "1").build()).execute().use { response ->
                    if (response.isSuccessful) StreamProbeResult(response.header("icy-name"), true) else null
                }
            } catch (e: Exception) {
                Log.w("RadioService", "Stream for recording not reachable: ${e.message}")
                null
            }

        /** Playing position for the UI, each positionUpdateInterval while playing. */
        @JvmStatic
        fun updatePlaybackPosition(service: RadioService) {
            // Nothing is sent without a player.
            val player = service.player ?: return
            service.broadcast(Intent("com.opensource.i2pradio.PLAYBACK_TIME_UPDATE").apply {
                // Wall-clock time since playbackStartTime: a start at 1000 ms and a call at 6000
                // ms reports 5000.
                putExtra("playback_elapsed_ms", System.currentTimeMillis() - service.playbackStartTime)
                putExtra("buffered_position_ms", player.bufferedPosition)
                putExtra("current_position_ms", player.currentPosition)
            })
        }

        /** After a stopped recording was cleaned up: report the file, or that nothing was kept. */
        @JvmStatic
        fun finishRecording(service: RadioService) {
            // The fields are cleared before reporting, so the service no longer refers to this
            // recording whatever the outcome.
            val file = service.recordingFile
            service.recordingFile = null
            service.recordingThread = null
            // A recording in the chosen folder is a document: its size comes from the folder's provider.
            val size = service.recordingDocument?.let { AppPrefs.queryColumn(service, it, DocumentsContract.Document.COLUMN_SIZE)?.toLongOrNull() } ?: file?.length() ?: 0L
            // A size of 0, or no file, is reported as an empty recording rather than as complete.
            if (file != null && size > 0) {
                reportRecordingComplete(service, file, Ref.LongRef().apply { element = size })
            } else {
                service.reportRecordingError("Recording is empty", 0L)
            }
        }

        @JvmStatic
        fun reportRecordingComplete(service: RadioService, file: File, bytes: Ref.LongRef) {
            service.broadcast(Intent("com.opensource.i2pradio.RECORDING_COMPLETE").apply {
                // For a document, the provider's display name is reported in place of a path;
                // without a document or a name, the file's absolute path is used.
                putExtra("file_path", service.recordingDocument?.let { AppPrefs.queryColumn(service, it, DocumentsContract.Document.COLUMN_DISPLAY_NAME) } ?: file.absolutePath)
                putExtra("file_size", bytes.element)
            })
        }

        /** The title now being recorded, shown in the notification. */
        @JvmStatic
        fun showRecordingProgress(service: RadioService, title: Ref.ObjectRef<*>, bytes: Ref.LongRef) {
            val player = service.player
            if (player != null && player.isPlaying) {
                // Bytes are shown in whole KB, so 1536 bytes shows as 1 KB. The title falls back
                // to the station name, then to empty. Nothing is shown while the player is missing
                // or not playing.
                service.showStatusMessage("● ${title.element ?: service.currentStationName ?: ""} (${bytes.element / 1024} KB)")
            }
        }

        /**
         * Body of the recording thread: copies the stream [url] to [file] through the service's
         * proxy settings until recording is turned off.
         */
        @JvmStatic
        fun runRecording(name: String, url: String, proxyType: String, hlsHint: Boolean, flagB: Boolean, call: Call?, service: RadioService, title: String?, stationId: String?, flagC: Boolean, codecHint: String?, flagD: Boolean, file: File) {
            // Refs let ProgressThrottle and the TaskRunners posted to the main looper share these
            // values with this loop.
            val bytes = Ref.LongRef()
            val lastUpdate = Ref.LongRef()
            val titleRef = Ref.ObjectRef<String?>().apply { element = title }
            val fileRef = Ref.ObjectRef<File?>().apply { element = file }
            // The code treats a change in lastUpdate after a progress call as the sign that an
            // update is due.
            val progress = ProgressThrottle(bytes, lastUpdate, titleRef, fileRef, 0)
            try {
                var streamUrl = url
                // Output goes to the chosen document when one exists, otherwise to the local file.
                // use closes it on every exit, including exceptions.
                val result = (service.recordingDocument?.let { service.contentResolver.openOutputStream(it)!! } ?: file.outputStream()).use { out ->
                    val buf = ByteArray(16 * 1024)
                    var completed = true
                    while (true) {
                        // A new call is made for each attempt, so after a switch the next turn of
                        // the loop requests the new URL.
                        val recordCall = (ServiceSupplier(service, 1).invoke() as OkHttpClient).newCall(Request.Builder().url(streamUrl).build())
                        RecordingCallSetter(service, 0).invoke(recordCall)
                        try {
                            recordCall.execute().use { response ->
                                if (!response.isSuccessful) throw java.io.IOException("HTTP ${response.code}")
                                val input = response.body!!.byteStream()
                                // recordingEnabled is read again before each read, so a stop set
                                // from the main thread ends the loop after the current read
                                // returns.
                                while (service.recordingEnabled) {
                                    val n = input.read(buf)
                                    // -1 marks end of stream. The loop then leaves with completed
                                    // still true, unless a stop was seen.
                                    if (n < 0) break
                                    out.write(buf, 0, n)
                                    val before = lastUpdate.element
                                    progress(bytes.element + n)
                                    // The title ref is refreshed from currentTitle only when an
                                    // update is due, falling back to the title given at start.
                                    if (lastUpdate.element != before) service.handler.post(TaskRunner(service, titleRef.also { it.element = service.currentTitle ?: title }, bytes, 1))
                                }
                            }
                        } catch (e: java.io.IOException) {
                            // A cancelled call is either a stop or a switch to another station's stream.
                            if (!service.recordingEnabled) { completed = false; break }
                            // getAndSet(false) consumes the switch flag once, so a later failure
                            // without a new switch is rethrown.
                            if (!service.stationChanged.getAndSet(false)) throw e
                            // Without a currentUrl, the old URL is requested again.
                            streamUrl = service.currentUrl ?: streamUrl
                            titleRef.element = ServiceSupplier(service, 2).invoke() as String?
                            continue
                        }
                        // A stop that arrived after the last read still marks the run as not
                        // completed.
                        if (!service.recordingEnabled) completed = false
                        break
                    }
                    // For example, a stream that ended after 4096 bytes gives 4096 with completed
                    // true, while a stop gives completed false.
                    RecordResult(bytes.element, completed)
                }
                Log.d("RadioService", "Recording ended: $result")
                // A stream that ended by itself is reported here; a stop is reported after cleanup.
                if (result.isCompletedNormally) {
                    // Cleared so the rest of the service treats the recording as over before the
                    // result is posted to the main looper with the file and byte count.
                    service.recordingEnabled = false
                    service.handler.post(TaskRunner(service, file, bytes, 0))
                }
            } catch (e: Exception) {
                // After a stop, recordingEnabled is already false and the failure is ignored. Only
                // failures while still recording are logged and posted.
                if (service.recordingEnabled) {
                    Log.e("RadioService", "Recording failed", e)
                    service.recordingEnabled = false
                    service.handler.post(TaskRunner(service, e.message ?: e.javaClass.simpleName, bytes, 2))
                }
            }
        }
    }

    // Player, threads and session
    @JvmField var player: ExoPlayer? = null
    /**
     * handler and mainHandler both use the main looper, and the player is built on handler's
     * looper, so player callbacks and posted tasks all run on the main thread.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    @JvmField var mediaSession: MediaSessionCompat? = null
    @JvmField var equalizer: EqualizerManager? = null
    /**
     * Resolved on first use, not when the service is constructed.
     */
    @JvmField val stationRepository: Lazy<RadioStationRepository> = lazy { ServiceSupplier(this, 0).invoke() as RadioStationRepository }
    @JvmField var currentCall: Call? = null
    /**
     * SupervisorJob keeps one failed child from cancelling the others. The scope itself is
     * cancelled in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // State flags
    @JvmField val isConnecting = AtomicBoolean(false)
    @JvmField val isReconnecting = AtomicBoolean(false)
    /**
     * The recording thread reads and clears this flag, and atomic access keeps its get-and-clear a
     * single step.
     */
    @JvmField val stationChanged = AtomicBoolean(false)
    @JvmField var isLiveStream = true
    @JvmField var hlsAutoDetected = false
    @JvmField var showAltStatus = false
    @JvmField var isRunning = false
    @JvmField var recordingEnabled = false
    @JvmField var isDucked = false
    @JvmField var wasPlayingBeforePause = false

    // The station being played
    @JvmField var currentStreamUrl: String? = null
    @JvmField var currentStationName: String? = null
    @JvmField var currentProxyHost = ""
    @JvmField var currentProxyPort = 0
    /**
     * Stored as the enum's name. proxyType holds the parsed value, and an unknown name falls back
     * to NONE.
     */
    @JvmField var currentProxyType = ProxyType.NONE.name
    @JvmField var currentProxyUsername = ""
    @JvmField var currentProxyPassword = ""
    @JvmField var currentProxyAuthType = "None"
    @JvmField var currentCoverArtUri: String? = null
    /**
     * -1 means no station id.
     */
    @JvmField var currentStationId = -1L
    @JvmField var currentCustomHeaders: Map<String, String>? = null
    @JvmField var customProxyProtocol = "HTTP"
    /**
     * Seconds. createClient raises anything below 1 to 1.
     */
    @JvmField var proxyConnectionTimeout = 30
    @JvmField var hlsHint = false
    @JvmField var codecHint = ""
    @JvmField var proxyType = ProxyType.NONE

    // Now playing
    @JvmField var lastMetadata: String? = null
    @JvmField var currentArtist: String? = null
    @JvmField var currentTitle: String? = null
    @JvmField var currentBitrate = 0
    @JvmField var currentCodec = ""

    // Recording
    @JvmField var pendingName: String? = null
    @JvmField var recordingFile: File? = null
    @JvmField var recordingDocument: android.net.Uri? = null
    @JvmField var recordingThread: Thread? = null
    @JvmField var currentName: String? = null
    @JvmField var currentUrl: String? = null
    @JvmField var currentPort = 0
    @JvmField var currentProxy = ProxyType.NONE

    // Timers
    @JvmField var progressRunnable: Runnable? = null
    @JvmField var playbackStartTime = 0L
    @JvmField var positionUpdateInterval = 1000L
    @JvmField var reconnectTask: Runnable? = null
    @JvmField var lastReconnectAttemptTime = 0L
    /**
     * Counts reconnect attempts since the last PLAY. While it is 0, the next scheduleReconnect
     * starts a new retry window.
     */
    @JvmField var retryCount = 0L
    @JvmField var reconnectStartTime = 0L
    @JvmField var sleepTimerTask: Runnable? = null
    @JvmField var sleepTimerEndTime = 0L

    private val audioFocusListener = AudioFocusListener(this)
    private val networkCallback = NetworkChangeCallback(this)

    override fun onCreate() {
        super.onCreate()
        isRunning = true
        // Notification channels exist from API 26. Every notification from buildNotification uses
        // this radio_playback channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel("radio_playback", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        }
        // Media buttons and system transport controls reach the service through this session
        // callback.
        mediaSession = MediaSessionCompat(this, "RadioService").apply { setCallback(MediaSessionCallback(this@RadioService)) }
        equalizer = EqualizerManager(this)
        try {
            // Registration can throw, for example a SecurityException without the network-state
            // permission. The service then runs without network callbacks.
            getSystemService(ConnectivityManager::class.java).registerDefaultNetworkCallback(networkCallback)
        } catch (e: Exception) {
            Log.w("RadioService", "No network callback: ${e.message}")
        }
    }

    /**
     * Each bind returns a new ServiceBinder holding this service.
     */
    override fun onBind(intent: Intent?): IBinder = ServiceBinder(this)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "com.opensource.i2pradio.PLAY" -> {
                // A PLAY without stream_url is ignored.
                val url = intent.getStringExtra("stream_url") ?: return START_NOT_STICKY
                // A new play request starts with fresh retries and now-playing text; reconnects keep them.
                retryCount = 0L
                lastMetadata = null
                currentArtist = null
                currentTitle = null
                // These four are set here rather than in playStream, so a playStream call from
                // elsewhere keeps their previous values.
                customProxyProtocol = intent.getStringExtra("custom_proxy_protocol") ?: "HTTP"
                proxyConnectionTimeout = intent.getIntExtra("proxy_connection_timeout", 30)
                hlsHint = intent.getBooleanExtra("hls_hint", false)
                codecHint = intent.getStringExtra("codec_hint") ?: ""
                // Missing extras become empty strings, port 0, NONE, None and station id -1.
                playStream(url, intent.getStringExtra("station_name") ?: "",
                    intent.getStringExtra("proxy_host") ?: "", intent.getIntExtra("proxy_port", 0),
                    intent.getStringExtra("proxy_type") ?: ProxyType.NONE.name,
                    intent.getStringExtra("proxy_username") ?: "", intent.getStringExtra("proxy_password") ?: "",
                    intent.getStringExtra("proxy_auth_type") ?: "None", intent.getStringExtra("cover_art_uri"),
                    intent.getLongExtra("station_id", -1L), null)
            }
            "com.opensource.i2pradio.PAUSE" -> pausePlayback()
            "com.opensource.i2pradio.STOP" -> {
                // stopSelf ends the started state after playback is stopped. A client that is
                // still bound keeps the service alive.
                stopPlayback()
                stopSelf()
            }
            "com.opensource.i2pradio.SET_SLEEP_TIMER" -> setSleepTimer(intent.getIntExtra("sleep_timer_minutes", 0))
            "com.opensource.i2pradio.CANCEL_SLEEP_TIMER" -> cancelSleepTimer()
            "com.opensource.i2pradio.START_RECORDING" -> startRecording(intent.getStringExtra("station_name") ?: currentStationName ?: "")
            "com.opensource.i2pradio.STOP_RECORDING" -> stopRecording()
            "com.opensource.i2pradio.SWITCH_RECORDING_STREAM" -> if (recordingEnabled) {
                // The recording carries on in the same file with the new station's stream.
                val url = intent.getStringExtra("stream_url") ?: return START_NOT_STICKY
                // Only the proxy fields change here, and the player is left as it is. For a Tor
                // station, useTorManagerProxy then replaces the host and port with Tor's.
                currentProxyHost = intent.getStringExtra("proxy_host") ?: ""
                currentProxyPort = intent.getIntExtra("proxy_port", 0)
                currentProxyType = intent.getStringExtra("proxy_type") ?: ProxyType.NONE.name
                proxyType = ProxyType.entries.firstOrNull { it.name == currentProxyType } ?: ProxyType.NONE
                useTorManagerProxy()
                @Suppress("UNCHECKED_CAST")
                val resolve = ResolveStationCoroutine(this, intent.getStringExtra("station_name") ?: "", url, currentProxyPort, proxyType,
                    recordingEnabled, null, currentStationId.toString(), null) as suspend CoroutineScope.() -> Unit
                // Runs on the IO dispatcher inside the service scope, so it is cancelled with the
                // service.
                scope.launch(Dispatchers.IO, block = resolve)
            }
        }
        // START_NOT_STICKY: if the system kills the service, it is not restarted with a null
        // intent.
        return START_NOT_STICKY
    }

    /**
     * All current fields are set before anything reads them. applyForcedRouting and
     * useTorManagerProxy may then override the proxy, and createClient reads the result.
     */
    fun playStream(url: String, name: String, proxyHost: String, proxyPort: Int, proxyTypeName: String, username: String, password: String, authType: String, coverArtUri: String?, stationId: Long, customHeaders: Map<String, String>?) {
        currentStreamUrl = url
        currentStationName = name
        currentProxyHost = proxyHost
        currentProxyPort = proxyPort
        currentProxyType = proxyTypeName
        currentProxyUsername = username
        currentProxyPassword = password
        currentProxyAuthType = authType
        // The UI shows the cover of the station now playing (a switch from the media session).
        if (coverArtUri != currentCoverArtUri) {
            broadcast(Intent("com.opensource.i2pradio.COVER_ART_CHANGED").putExtra("cover_art_uri", coverArtUri).putExtra("station_id", stationId))
        }
        currentCoverArtUri = coverArtUri
        currentStationId = stationId
        currentCustomHeaders = customHeaders
        proxyType = ProxyType.entries.firstOrNull { it.name == proxyTypeName } ?: ProxyType.NONE
        // HLS detection starts afresh for each station.
        hlsAutoDetected = false
        // The service goes into the foreground with a connecting status before any network work
        // starts.
        isConnecting.set(true)
        startForeground(1, buildNotification(getString(R.string.status_connecting)))
        broadcastPlaybackState(isConnecting = true, isPlaying = false)
        updateMediaMetadata(name, coverArtUri, proxyType == ProxyType.TOR || proxyType == ProxyType.I2P)

        // Order matters: forced routing can turn the type into TOR, and only after that does
        // useTorManagerProxy fill in Tor's host and port.
        applyForcedRouting()
        useTorManagerProxy()
        // A proxied station without a usable proxy is never played directly.
        if (proxyType != ProxyType.NONE && (currentProxyHost.isEmpty() || currentProxyPort <= 0)) {
            // Each pair gives the error tag and the RadioServiceTask kind: 6 for Tor, 7 for I2P, 5
            // for a custom proxy.
            val (tag, action) = when (proxyType) {
                ProxyType.TOR -> "tor_not_connected" to 6
                ProxyType.I2P -> "i2p_not_connected" to 7
                else -> "custom_proxy_not_configured" to 5
            }
            reportPlaybackError(this, tag)
            handler.post(RadioServiceTask(this, action))
            return
        }
        val lower = url.lowercase(Locale.ROOT).substringBefore('?')
        if (lower.endsWith(".m3u") || lower.endsWith(".pls")) {
            // Playlist pointer: fetched off the main thread, then played from its first entry.
            Thread {
                val resolved = try {
                    createClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                        if (!response.isSuccessful) null else parsePlaylist(response.body!!.string())
                    }
                } catch (e: Exception) {
                    Log.e("RadioService", "Playlist fetch failed: ${e.message}")
                    null
                }
                // A resolved URL containing .m3u8 is marked as HLS. A failed fetch or a playlist
                // with no http entry posts a null stream.
                handler.post(PlaylistLoader(resolved?.let { ResolvedStream(it, it.lowercase(Locale.ROOT).contains(".m3u8")) }, url, this, hlsHint,
                    name, currentProxyPort, proxyType, currentProxyHost, username, password, coverArtUri ?: "", proxyConnectionTimeout, codecHint))
            }.start()
        } else {
            try {
                // Exceptions from setting up the player here are posted to ErrorNotifier instead
                // of being thrown out of playStream.
                startStream(url, name, currentProxyPort, proxyType, currentProxyHost, username, password, coverArtUri ?: "", proxyConnectionTimeout, hlsHint, codecHint)
            } catch (e: Exception) {
                handler.post(ErrorNotifier(this, e, 0))
            }
        }
    }

    /**
     * The settings' forced routing: every station (or every one but I2P) through Tor, or every one
     * (or every one without Tor/I2P) through the custom proxy of the settings.
     */
    private fun applyForcedRouting() {
        val prefs = getSharedPreferences("DeutsiaRadioPrefs", MODE_PRIVATE)
        // Tor forcing is checked before custom-proxy forcing. For example, with
        // force_tor_except_i2p on, an I2P station keeps I2P and every other station becomes TOR.
        if (prefs.getBoolean("force_tor_all", false) || (prefs.getBoolean("force_tor_except_i2p", false) && proxyType != ProxyType.I2P)) {
            proxyType = ProxyType.TOR
        } else if (prefs.getBoolean("force_custom_proxy", false) ||
            (prefs.getBoolean("force_custom_proxy_except_tor_i2p", false) && proxyType != ProxyType.TOR && proxyType != ProxyType.I2P)) {
            // Only the custom branch replaces host, port, credentials and timeout. The Tor branch
            // leaves them for useTorManagerProxy.
            proxyType = ProxyType.CUSTOM
            currentProxyHost = AppPrefs.getCustomProxyHost(this)
            currentProxyPort = AppPrefs.getCustomProxyPort(this)
            customProxyProtocol = AppPrefs.getCustomProxyProtocol(this)
            currentProxyUsername = prefs.getString("custom_proxy_username", "") ?: ""
            currentProxyPassword = prefs.getString("custom_proxy_password", "") ?: ""
            currentProxyAuthType = prefs.getString("custom_proxy_auth_type", "None") ?: "None"
            proxyConnectionTimeout = prefs.getInt("custom_proxy_timeout", 30)
        }
    }

    /** Tor stations go through the Tor manager's SOCKS port (none while Tor is not connected). */
    private fun useTorManagerProxy() {
        if (proxyType == ProxyType.TOR) {
            // While Tor is not connected the host is emptied, which playStream's check then
            // reports as tor_not_connected.
            currentProxyHost = if (TorManager.isConnected()) TorManager.socksHost else ""
            currentProxyPort = TorManager.socksPort
        }
    }

    /** First stream URL of an M3U or PLS playlist. */
    private fun parsePlaylist(text: String): String? = text.lineSequence().map { it.trim() }
        .map { if (it.startsWith("File", true) && it.contains('=')) it.substringAfter('=') else it }
        .firstOrNull { it.startsWith("http://") || it.startsWith("https://") }

    fun startStream(url: String, name: String, proxyPort: Int, type: ProxyType, proxyHost: String, username: String, password: String, coverArtUri: String, timeout: Int, isHls: Boolean, codecHint: String) {
        // Any previous player is stopped and released before the new one is built.
        releasePlayer()
        // Every media request of this player goes through createClient's proxy and byte counting.
        val dataSourceFactory = OkHttpDataSource.Factory(createClient())
        // The custom headers given to playStream are sent with every request of this source.
        currentCustomHeaders?.let { dataSourceFactory.setDefaultRequestProperties(it) }
        val exo = ExoPlayer.Builder(this)
            .setLooper(handler.looper)
            .build()
        exo.addListener(RadioPlayerListener(this))
        player = exo
        // Every stream started here counts as live, so pausePlayback stops it rather than pausing
        // it.
        isLiveStream = true
        requestAudioFocus()
        val item = MediaItem.Builder().setUri(url).apply {
            if (isHls) setMimeType("application/x-mpegURL")
        }.build()
        // HLS (the station's hint, a playlist entry or the URL) and DASH manifests get their own
        // source; everything else is a progressive stream.
        val contentType = if (isHls) C.CONTENT_TYPE_HLS else Util.inferContentType(android.net.Uri.parse(url))
        // When isHls is false the type is inferred from the URL: a URL ending in .mpd gives DASH,
        // one ending in .m3u8 gives HLS, and a plain .mp3 stream is progressive.
        exo.setMediaSource(when (contentType) {
            C.CONTENT_TYPE_HLS -> HlsMediaSource.Factory(dataSourceFactory).createMediaSource(item)
            C.CONTENT_TYPE_DASH -> DashMediaSource.Factory(dataSourceFactory).createMediaSource(item)
            else -> ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(item)
        })
        exo.prepare()
        exo.play()
    }

    /** OkHttp client that goes through the current station's proxy and counts its bytes. */
    fun createClient(): OkHttpClient {
        // The connect timeout comes from proxyConnectionTimeout, so a timeout of 0 becomes 1
        // second. The read timeout is always 30 seconds.
        val builder = OkHttpClient.Builder()
            .connectTimeout(proxyConnectionTimeout.toLong().coerceAtLeast(1), TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
        // Without a host or a port the client connects directly, even for a proxied type.
        // playStream reports that case as an error before streaming.
        if (proxyType != ProxyType.NONE && currentProxyHost.isNotEmpty() && currentProxyPort > 0) {
            val javaType = when (proxyType) {
                ProxyType.TOR -> Proxy.Type.SOCKS
                // Tor uses SOCKS and I2P an HTTP proxy. A custom proxy uses SOCKS when its
                // protocol starts with SOCKS in any case, such as socks5, and HTTP otherwise.
                ProxyType.I2P -> Proxy.Type.HTTP
                else -> if (customProxyProtocol.uppercase(Locale.ROOT).startsWith("SOCKS")) Proxy.Type.SOCKS else Proxy.Type.HTTP
            }
            builder.proxy(Proxy(javaType, InetSocketAddress.createUnresolved(currentProxyHost, currentProxyPort)))
            builder.addInterceptor(ProxyErrorInterceptor(proxyType, javaType, currentProxyHost, currentProxyPort))
            // Credentials are added only for a custom proxy with a user name and an auth type
            // other than None, compared ignoring case.
            if (proxyType == ProxyType.CUSTOM && currentProxyUsername.isNotEmpty() && !currentProxyAuthType.equals("None", true)) {
                builder.proxyAuthenticator(ProxyAuthenticator(currentProxyAuthType, currentProxyUsername, currentProxyPassword, 2))
            }
        }
        // As a network interceptor it sees every network response, redirects included, and
        // BandwidthCountingBody wraps each body.
        builder.addNetworkInterceptor { chain ->
            val response = chain.proceed(chain.request())
            val body = response.body
            if (body == null) response else response.newBuilder().body(BandwidthCountingBody(body, this)).build()
        }
        return builder.build()
    }

    private fun requestAudioFocus() {
        // Asks for lasting focus on the music stream. Later focus changes go to
        // audioFocusListener.
        @Suppress("DEPRECATION")
        getSystemService(AudioManager::class.java).requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

    fun pausePlayback() {
        val p = player ?: return
        // stop drops the buffered media, while pause keeps the position for content that is not
        // live.
        if (isLiveStream) p.stop() else p.pause()
        updatePlaybackState(PlaybackStateCompat.STATE_PAUSED)
        broadcastPlaybackState(isConnecting = false, isPlaying = false)
        // The service stays in the foreground, now showing a paused status.
        startForeground(1, buildNotification(getString(R.string.status_paused)))
    }

    fun stopPlayback() {
        // Pending reconnect and progress tasks are removed first, so neither fires after the
        // player is released.
        reconnectTask?.let { handler.removeCallbacks(it) }
        reconnectTask = null
        progressRunnable?.let { handler.removeCallbacks(it) }
        progressRunnable = null
        // A running recording is stopped along with playback.
        if (recordingEnabled) stopRecording()
        releasePlayer()
        isConnecting.set(false)
        isReconnecting.set(false)
        @Suppress("DEPRECATION")
        getSystemService(AudioManager::class.java).abandonAudioFocus(audioFocusListener)
        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED)
        broadcastPlaybackState(isConnecting = false, isPlaying = false)
        handler.post(RadioServiceTask(this, 20))
        // STOP_FOREGROUND_REMOVE also removes the notification.
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    private fun releasePlayer() {
        // stop and then release free the player. The field is set to null afterwards, so later
        // calls see no player.
        player?.let {
            it.stop()
            it.release()
        }
        player = null
    }

    fun skipStation(direction: Int) {
        scope.launch { StationSwitchJob(this@RadioService, direction, currentStationId) }
    }

    fun updatePlaybackState(state: Int) {
        // Every state advertises the same five actions, with an unknown position and speed 1.
        mediaSession?.setPlaybackState(PlaybackStateCompat.Builder()
            .setActions(PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_STOP or
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
            .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
            .build())
    }

    fun broadcastPlaybackState(isConnecting: Boolean, isPlaying: Boolean) {
        // The connecting flag updates the service's own isConnecting and is also sent as
        // is_buffering.
        this.isConnecting.set(isConnecting)
        broadcast(Intent("com.opensource.i2pradio.PLAYBACK_STATE_CHANGED").apply {
            putExtra("is_playing", isPlaying)
            putExtra("is_buffering", isConnecting)
        })
    }

    fun onPlaybackStarted() {
        isConnecting.set(false)
        isReconnecting.set(false)
        // Unplugged headphones pause playback (RadioBroadcastReceiver 1).
        if (noisyReceiver == null) {
            // noisyReceiver is never reset, so the receiver is registered at most once per service
            // and unregistered in onDestroy.
            noisyReceiver = app.controllers.RadioBroadcastReceiver(1, this)
            // RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver, while the
            // system's noisy broadcast still reaches it.
            androidx.core.content.ContextCompat.registerReceiver(this, noisyReceiver,
                android.content.IntentFilter(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY),
                androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    /**
     * Retries a dropped or failed stream every reconnect interval of the settings until their
     * reconnect duration has passed since the drop; with auto-reconnect off it is given up at once.
     */
    fun scheduleReconnect() {
        // Without a URL there is nothing to retry.
        if (currentStreamUrl == null) return
        reconnectTask?.let { handler.removeCallbacks(it) }
        val prefs = getSharedPreferences("DeutsiaRadioPrefs", MODE_PRIVATE)
        val enabled = prefs.getBoolean("auto_reconnect_enabled", true)
        lastReconnectAttemptTime = android.os.SystemClock.elapsedRealtime()
        // The first retry after a PLAY opens the window. With the default of 5 minutes, any
        // attempt 300 s or more after that first one gives up.
        if (retryCount++ == 0L) reconnectStartTime = lastReconnectAttemptTime
        if (!enabled || lastReconnectAttemptTime - reconnectStartTime >= prefs.getInt("reconnect_duration_minutes", 5) * 60_000L) {
            // With auto-reconnect off, no max_retries error is broadcast, but RadioServiceTask 17
            // runs in both cases.
            if (enabled) reportPlaybackError(this, "max_retries")
            handler.post(RadioServiceTask(this, 17))
            return
        }
        isReconnecting.set(true)
        handler.post(RadioServiceTask(this, 11))
        val task = RadioServiceTask(this, 18)
        reconnectTask = task
        // The default is 10 s between attempts. The task is kept so stopPlayback and
        // handleStreamError can cancel it.
        handler.postDelayed(task, prefs.getInt("reconnect_interval_seconds", 10) * 1000L)
    }

    /** After a failure message: the stream is given up, the session shows the error. */
    fun handleStreamError() {
        // Unlike stopPlayback, this leaves recording, audio focus and the foreground notification
        // as they are.
        reconnectTask?.let { handler.removeCallbacks(it) }
        reconnectTask = null
        releasePlayer()
        isConnecting.set(false)
        isReconnecting.set(false)
        updatePlaybackState(PlaybackStateCompat.STATE_ERROR)
        broadcastPlaybackState(isConnecting = false, isPlaying = false)
    }

    /** Permanent loss of audio focus. */
    fun onAudioFocusLoss() = pausePlayback()

    fun buildNotification(status: String): Notification {
        val session = mediaSession
        // The sub text joins artist and title with an em dash, giving A — B, and is left out when
        // both are null.
        return NotificationCompat.Builder(this, "radio_playback")
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(currentStationName ?: getString(R.string.app_name))
            .setContentText(status)
            .setSubText(listOfNotNull(currentArtist, currentTitle).joinToString(" — ").ifEmpty { null })
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setStyle(androidx.media.app.NotificationCompat.MediaStyle().also { if (session != null) it.setMediaSession(session.sessionToken) })
            .build()
    }

    fun showStatusMessage(message: String) {
        // startForeground with the same id 1 replaces the shown notification each time it is
        // called.
        startForeground(1, buildNotification(message))
    }

    fun showErrorMessage(message: String) {
        Log.e("RadioService", message)
        showStatusMessage(message)
    }

    fun updateMediaMetadata(name: String?, coverArtUri: String?, isTorOrI2p: Boolean) {
        // Title and artist fall back to the station name until ICY metadata fills them in.
        val builder = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentTitle ?: name)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentArtist ?: name)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, name)
        // With a cover, the loader publishes the metadata with its art (or without, if it fails).
        if (coverArtUri.isNullOrEmpty()) mediaSession?.setMetadata(builder.build())
        else scope.launch { CoverArtLoader(this@RadioService, coverArtUri, isTorOrI2p, builder).load() }
    }

    private fun setSleepTimer(minutes: Int) {
        // Any earlier timer is removed first, so at most one sleep task is pending.
        sleepTimerTask?.let { handler.removeCallbacks(it) }
        // Zero or negative minutes cancels the timer instead.
        if (minutes <= 0) {
            cancelSleepTimer()
            return
        }
        val task = RadioServiceTask(this, 19)
        sleepTimerTask = task
        // 15 minutes, for example, ends 900000 ms from now. The end time lets
        // getSleepTimerRemainingMillis report the time left.
        sleepTimerEndTime = System.currentTimeMillis() + minutes * 60_000L
        handler.postDelayed(task, minutes * 60_000L)
        broadcast(Intent("com.opensource.i2pradio.SLEEP_TIMER_STATE_CHANGED").putExtra("sleep_timer_remaining_ms", getSleepTimerRemainingMillis()))
    }

    private fun cancelSleepTimer() {
        sleepTimerTask?.let { handler.removeCallbacks(it) }
        sleepTimerTask = null
        sleepTimerEndTime = 0L
        onSleepTimerCleared()
    }

    fun onSleepTimerCleared() {
        broadcast(Intent("com.opensource.i2pradio.SLEEP_TIMER_STATE_CHANGED").putExtra("sleep_timer_remaining_ms", 0L))
    }

    /**
     * 0 means no timer. An end time already passed gives 0, never a negative value.
     */
    fun getSleepTimerRemainingMillis(): Long =
        if (sleepTimerEndTime == 0L) 0L else (sleepTimerEndTime - System.currentTimeMillis()).coerceAtLeast(0L)

    fun setVolume(volume: Float) {
        player?.volume = volume
    }

    private fun startRecording(name: String) {
        val url = currentStreamUrl
        // A recording needs a current stream, and none may be running already.
        if (url == null || recordingEnabled) return
        // Falls back to internal storage when there is no external files directory.
        val dir = File(getExternalFilesDir(null) ?: filesDir, "Recordings").apply { mkdirs() }
        // Jazz/FM! becomes Jazz_FM_, and a name that is blank after replacement becomes Radio.
        val safe = name.replace(Regex("[^A-Za-z0-9 _-]"), "_").ifBlank { "Radio" }
        // The file name is the cleaned name, an underscore, the local yyyyMMdd_HHmmss time, and an
        // extension chosen from the codec hint.
        val file = File(dir, "${safe}_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())}.${extensionFor(codecHint)}")
        // A folder chosen on the settings page gets the recording as a new document of the same name.
        recordingDocument = getSharedPreferences("DeutsiaRadioPrefs", MODE_PRIVATE).getString("recording_directory_uri", null)?.toUri()?.let { tree ->
            runCatching { DocumentsContract.createDocument(contentResolver, DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree)), "application/octet-stream", file.name) }.getOrNull()
                ?: return reportRecordingError("Can't write to the recording folder", 0L)
        }
        // Reached only when no folder is set or its document was created. A failed creation has
        // already returned with a recording error.
        recordingFile = file
        // Set before the thread starts, since runRecording copies data only while the flag is
        // true.
        recordingEnabled = true
        currentCall = null
        val thread = Thread(StartTask(name, url, currentProxyType, hlsHint, false, null, this, currentTitle, currentStationId.toString(), false, codecHint, false, file), "Recording")
        recordingThread = thread
        thread.start()
    }

    private fun extensionFor(codec: String): String = when {
        // The codec hint decides aac and ogg, wav is checked against currentCodec instead, and
        // everything else is mp3.
        codec.contains("aac", true) -> "aac"
        codec.contains("ogg", true) || codec.contains("opus", true) || codec.contains("vorbis", true) -> "ogg"
        currentCodec.contains("wav", true) || currentCodec.contains("raw", true) -> "wav"
        else -> "mp3"
    }

    private fun stopRecording() {
        if (!recordingEnabled) return
        // Clearing the flag first lets runRecording see the stop, so its cancelled call is not
        // treated as a station switch.
        recordingEnabled = false
        // Cleanup runs off the main thread. The local file is passed only when no document is in
        // use.
        Thread(CleanupTask(currentCall, recordingThread, recordingFile.takeIf { recordingDocument == null }, this, 0), "RecordingCleanup").start()
    }

    /** A recording that failed: the error goes to the UI. */
    fun reportRecordingError(message: String, bytes: Long) {
        Log.w("RadioService", "Recording error after $bytes bytes: $message")
        broadcast(Intent("com.opensource.i2pradio.RECORDING_ERROR").putExtra("error_message", message))
    }

    private fun broadcast(intent: Intent) {
        // Local broadcasts are delivered only inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private var noisyReceiver: android.content.BroadcastReceiver? = null

    override fun onDestroy() {
        isRunning = false
        // The noisy receiver is unregistered only if onPlaybackStarted registered it.
        noisyReceiver?.let { unregisterReceiver(it) }
        sleepTimerTask?.let { handler.removeCallbacks(it) }
        // stopPlayback also stops a running recording, removes pending tasks and gives up audio
        // focus.
        stopPlayback()
        try {
            getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(networkCallback)
        } catch (e: Exception) {
            // never registered
        }
        equalizer?.release()
        mediaSession?.release()
        mediaSession = null
        // Cancelling the scope stops coroutines still running in it, such as cover-art loads and
        // stream resolution.
        scope.cancel()
        super.onDestroy()
    }
}
