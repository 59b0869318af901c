package app.image

import S2.MediaType
import S2.ResponseBody
import com.opensource.i2pradio.RadioService
import d3.BufferedSource
import d3.buffer

/**
 * Wraps a response body so that the bytes read from it are added to the bandwidth counters.
 */
class ProxiedResponseBody(val delegate: ResponseBody, val service: RadioService): ResponseBody() {
    override fun contentLength(): Long = delegate.contentLength()

    override fun contentType(): MediaType? = delegate.contentType()

    /**
     * Built once, so repeated source() calls return the same buffered wrapper and bytes are
     * neither re-buffered nor counted twice.
     */
    private val sourceHolder by lazy {
        val source = delegate.source()
        BandwidthCountingSource(source, this).buffer()
    }

    override fun source(): BufferedSource = sourceHolder
}
