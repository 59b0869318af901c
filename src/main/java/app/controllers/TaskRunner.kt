package app.controllers

import android.view.View
import androidx.media3.common.Format
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.video.VideoRendererEventListener
import com.opensource.i2pradio.RadioService
import java.io.File
import java.util.ArrayList
import java.util.concurrent.ThreadPoolExecutor
import kotlin.jvm.internal.Ref

/**
 * Shared Runnable for many call sites. kind picks the branch, and each branch casts owner,
 * firstArg and secondArg to its own types, so a kind paired with the wrong arguments throws
 * ClassCastException when run.
 */
class TaskRunner(val owner: Any, val firstArg: Any?, val secondArg: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val file = firstArg as File
                val bytesRef = secondArg as Ref.LongRef
                RadioService.processFileResult(owner as RadioService, file, bytesRef)
            }
            1 -> {
                val titleRef = firstArg as Ref.ObjectRef<*>
                val lastUpdateRef = secondArg as Ref.LongRef
                RadioService.processRefResult(owner as RadioService, titleRef, lastUpdateRef)
            }
            2 -> {
                val id = firstArg as String
                val result = secondArg as Ref.LongRef
                (owner as RadioService).processResult(id, result.element)
            }
            3 -> {
                @Suppress("UNCHECKED_CAST") val r = secondArg as com.google.common.util.concurrent.r_2<Any?>
                @Suppress("UNCHECKED_CAST")
                Util.c(owner as com.google.common.util.concurrent.z_2<Any?>, firstArg as com.google.common.util.concurrent.F_2<Any?>, r)
            }
            4 -> {
                @Suppress("UNCHECKED_CAST")
                Util.a(owner as com.google.common.util.concurrent.F_2<Any?>, firstArg as Runnable, secondArg)
            }
            5 -> AudioRendererEventListener.EventDispatcher.h(owner as AudioRendererEventListener.EventDispatcher, firstArg as Format, secondArg as DecoderReuseEvaluation)
            6 -> DrmSessionEventListener.EventDispatcher.e(owner as DrmSessionEventListener.EventDispatcher, firstArg as DrmSessionEventListener, secondArg as Exception)
            7 -> MediaSourceEventListener.EventDispatcher.e(owner as MediaSourceEventListener.EventDispatcher, firstArg as MediaSourceEventListener, secondArg as MediaLoadData)
            8 -> VideoRendererEventListener.EventDispatcher.h(owner as VideoRendererEventListener.EventDispatcher, firstArg as Format, secondArg as DecoderReuseEvaluation)
            9 -> {
                val loaderCallback = firstArg as S2.y_2
                val threadExecutor = secondArg as ThreadPoolExecutor
                try {
                    // A missing font provider is raised as an exception so the catch below reports
                    // it through the same callback as any other failure.
                    val wrapper = S2.C_2.p((owner as J.d_2).a) ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val metadataLoader = wrapper.b as d0.o_2
                    // The executor is stored while holding the lock on metadataLoader.d.
                    synchronized(metadataLoader.d) {
                        metadataLoader.f = threadExecutor
                    }
                    (wrapper.b as d0.h_2).a(d0.l_2(loaderCallback, threadExecutor))
                } catch (t: Throwable) {
                    // Any failure, including the missing provider, goes to the callback and the
                    // executor is shut down so its threads are not left running.
                    loaderCallback.J0(t)
                    threadExecutor.shutdown()
                }
            }
            10 -> {
                @Suppress("UNCHECKED_CAST")
                val celList = owner as ArrayList<Any?>
                val cel = firstArg as app.dialogs.X_2
                // Removal and the follow-up call only happen while the item is still listed, so a
                // second run, or a run after it was removed elsewhere, does nothing.
                if (celList.contains(cel)) {
                    celList.remove(cel)
                    A.g_2.a(cel.c.G, cel.a)
                }
            }
            else -> {
                // Every kind outside 0 to 10 lands here: the view transition is ended before d()
                // is called on secondArg.
                val container = owner as i0.i_2
                val cel = secondArg as i0.e_2
                container.a.endViewTransition(firstArg as View)
                cel.d()
            }
        }
    }
}
