/*
 * Adapts one object to many callback interfaces from Media3, Coil and app code, with each override
 * casting target to the class it forwards to. Only accept, refresh and the one-argument invoke
 * read type to choose between two targets; every other override ignores it. The largest method,
 * commitContentFromIme, turns IME content into a clip-based payload, requests permission and adds
 * the content info to the extras when asked, and hands the payload to a ContentEditText.
 */
package app.ui

import android.content.ClipData
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import androidx.lifecycle.Q_2
import androidx.media3.common.FlagSet
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.Tracks
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.RandomTrackSelection
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil
import androidx.media3.extractor.BinarySearchSeeker
import androidx.media3.extractor.FlacStreamMetadata
import androidx.media3.extractor.mp4.FragmentedMp4Extractor
import androidx.media3.extractor.mp4.Track
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleExtractor
import app.cleanup.CleanupCallback
import app.coroutines.Launcher
import app.dialogs.PendingOperation
import app.discovery.RegistryOnlyFragment
import app.discovery.DiscoveryFragment
import app.input.ContentInfoImpl
import app.refresh.RefreshCallback
import app.result.ResultCallback
import app.support.ContentWrapper
import app.text.CueOutput
import app.transform.Transformer
import app.ui2.HandleUriJob
import app.ui2.StationEditDialogFragment
import app.view.ContentBuilder
import app.view.ContentReceiverHelper
import app.view.LegacyContentBuilder
import app.widget.ContentEditText
import coil.EventListener
import coil.ImageLoader
import coil.request.ImageRequest
import com.google.common.util.concurrent.r_2
import com.google.common.util.concurrent.z_2

/**
 * A given instance only works for the interfaces whose cast matches its target. Calling any other
 * override throws ClassCastException.
 */
class MultiCallback(
    val type: Int,
    val target: Any?,
) : ListenerSet.IterationFinishedEvent<Any?>,
    TrackSelectionUtil.AdaptiveTrackSelectionFactory,
    ListenerSet.Event<Any?>,
    CleanupCallback,
    EventListener.Factory,
    ResultCallback,
    BinarySearchSeeker.SeekTimestampConverter,
    Transformer,
    r_2,
    Consumer<Any?>,
    RefreshCallback {

    override fun onResult(result: Any?) {
        // A null result does nothing. The application context is read at this point, since
        // requireContext() throws once the fragment is detached.
        val uri: Uri? = result as Uri?
        if (uri != null) {
            val fragment = target as StationEditDialogFragment
            val applicationContext = fragment.requireContext().applicationContext
            Launcher.launch(
                Q_2.e(fragment),
                null,
                HandleUriJob(fragment, applicationContext, uri, null),
                3,
            )
        }
    }

    override fun accept(value: Any?) {
        // Type 10 passes the cues to SubtitleExtractor.a, and every other type hands them to a
        // CueOutput.
        when (type) {
            10 -> {
                SubtitleExtractor.a(target as SubtitleExtractor, value as CuesWithTiming?)
                return
            }

            else -> {
                val consumer = target as CueOutput
                consumer.onCues(value as CuesWithTiming?)
                return
            }
        }
    }

    override fun apply(input: Any?): z_2<*>? {
        return SimpleBasePlayer.r(target as z_2<*>, input)
    }

    override fun refresh() {
        when (type) {
            // Type 15 reloads a RegistryOnlyFragment's list, and every other type reloads a
            // DiscoveryFragment's.
            15 -> {
                val fragment = target as RegistryOnlyFragment
                fragment.getListViewModel().reload()
                return
            }

            else -> {
                val fragment = target as DiscoveryFragment
                fragment.getListViewModel().reload()
                return
            }
        }
    }

    override fun create(request: ImageRequest): EventListener = ImageLoader.Builder.a(target as EventListener, request)

    override fun createAdaptiveTrackSelection(definition: ExoTrackSelection.Definition): ExoTrackSelection = RandomTrackSelection.Factory.a(target as RandomTrackSelection.Factory, definition)
    override fun cleanup() {
        (target as PendingOperation).complete()
    }

    fun commitContentFromIme(
        inputContentInfoCompat: ContentWrapper,
        flags: Int,
        opts: Bundle?,
    ): Boolean {
        var opts: Bundle? = opts
        // On API 25 and above, when the lowest flags bit is set, permission is requested first. If
        // that throws, a warning is logged and false is returned with nothing inserted.
        if (Build.VERSION.SDK_INT >= 25) {
            if ((flags and 1) != 0) {
                try {
                    (inputContentInfoCompat.impl as ContentInfoImpl).requestPermission()
                } catch (e: Exception) {
                    Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                    return false
                }

                val inputContentInfo = (inputContentInfoCompat.impl as ContentInfoImpl).getInputContentInfo()
                // The caller's bundle is copied rather than modified, and a null bundle is
                // replaced by a new one, before the content info is added under the extra key.
                if (opts == null) {
                    opts = Bundle()
                } else {
                    opts = Bundle(opts)
                }

                opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo as Parcelable?)
            }
        }

        val contentInfo = inputContentInfoCompat.impl as ContentInfoImpl
        val clip = ClipData(contentInfo.getDescription(), ClipData.Item(contentInfo.getContentUri()))

        val builder: ContentBuilder
        // API 31 and above build through ContentWrapper, and older levels through
        // LegacyContentBuilder. Both carry the same clip and the source value 2.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = ContentWrapper(clip, 2)
        } else {
            val legacyBuilder = LegacyContentBuilder()
            builder = legacyBuilder
            legacyBuilder.clip = clip
            legacyBuilder.source = 2
        }

        // The link URI and extras are set on whichever builder was chosen. The extras stay the
        // caller's own bundle when no permission was requested.
        builder.setLinkUri(contentInfo.getLinkUri())

        builder.setExtras(opts)

        val payload = builder.build()

        // This returns true only when performReceiveContent returns null for the payload.
        return ContentReceiverHelper.performReceiveContent(target as ContentEditText, payload) == null
    }

    override fun invoke(listener: Any?) {
        // Type 3 forwards Tracks to the listener, and every other type forwards MediaMetadata.
        when (type) {
            3 -> {
                SimpleBasePlayer.d(target as Tracks, listener as Player.Listener?)
                return
            }

            else -> {
                SimpleBasePlayer.G(target as MediaMetadata, listener as Player.Listener?)
                return
            }
        }
    }

    /**
     * This overload ignores type and always casts target to SimpleBasePlayer.
     */
    override fun invoke(listener: Any?, flags: FlagSet) {
        SimpleBasePlayer.t(target as SimpleBasePlayer, listener as Player.Listener?, flags)
    }

    /**
     * Converts a microsecond timestamp into the FLAC stream's sample number for the binary search.
     */
    override fun timeUsToTargetTime(timeUs: Long): Long = (target as FlacStreamMetadata).getSampleNumber(timeUs)

    /**
     * The track passed in must be a Track or null, or the cast throws.
     */
    override fun transform(track: Any?): Any? = (target as FragmentedMp4Extractor).modifyTrack(track as Track?)
}
