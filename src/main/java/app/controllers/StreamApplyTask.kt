/*
 * Merges a probe result with the registry data and hands the merged values to StateUpdater.
 */
package app.controllers

import app.data.radio.ProxyType
import com.opensource.i2pradio.RadioService

/**
 * Posted from [ResolveStreamCoroutine]: applies the resolved stream like [StateUpdater] and takes
 * the registry's bitrate for the stream info when the stream itself has not told one yet.
 */
class StreamApplyTask(
    val metadata: StreamProbeResult?,
    val name: String,
    val service: RadioService,
    val recordingEnabled: Boolean,
    val url: String,
    val proxyPort: Int,
    val proxy: ProxyType,
    val stationId: String,
    val genre: String?,
    val country: String?,
    val language: String?,
    val bitrate: Int,
    val title: String?,
) : Runnable {
    override fun run() {
        // A name that the stream announces wins over the registry name.
        val resolvedName = metadata?.name ?: name
        StateUpdater(service, resolvedName, url, proxyPort, proxy, title, recordingEnabled || metadata?.enabled == true, stationId).run()
        // Only fills a gap. With the service running, currentBitrate 0 and a registry bitrate of
        // 128, the value becomes 128; a bitrate already reported is kept.
        if (service.isRunning && service.currentBitrate == 0 && bitrate > 0) service.currentBitrate = bitrate
    }
}
