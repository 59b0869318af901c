/*
 * Passes length and type straight through from the delegate and serves its bytes through a
 * BandwidthCountingSource, which gets both the raw source and this body.
 */
package app.image

import com.opensource.i2pradio.RadioService
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.buffer

/**
 * Wraps a response body so that the bytes read from it are added to the bandwidth counters.
 */
class BandwidthCountingBody(val delegate: ResponseBody, val service: RadioService): ResponseBody() {
    override fun contentLength(): Long = delegate.contentLength()

    override fun contentType(): MediaType? = delegate.contentType()

    /**
     * Built once, so repeated source() calls return the same buffered wrapper and bytes are
     * neither re-buffered nor counted twice.
     */
    private val sourceHolder by lazy {
        // delegate.source() is only fetched on the first source() call, so constructing the
        // wrapper alone does not touch the response.
        val source = delegate.source()
        BandwidthCountingSource(source, this).buffer()
    }

    override fun source(): BufferedSource = sourceHolder
}
