package app.image

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource

/**
 * Pass-through decorator that measures the actual bytes read from the network and
 * appends them to the radio's running bandwidth counters.
 */
class BandwidthCountingSource(delegate: BufferedSource, val body: BandwidthCountingBody): ForwardingSource(delegate) {
    /**
     * A return of -1 means the stream is exhausted, so only positive counts may be added to the
     * totals.
     */
    override fun read(sink: Buffer, byteCount: Long): Long {
        val read = super.read(sink, byteCount)

        if (read > 0) {
            val context = body.service
            val prefs = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            val total = prefs.getLong("bandwidth_usage_total", 0L)
            val session = prefs.getLong("bandwidth_usage_session", 0L)
            val newSession = session + read

            prefs.edit()
                .putLong("bandwidth_usage_total", total + read)
                .putLong("bandwidth_usage_session", newSession)
                .apply()

            // Broadcast an update each time the session total crosses another 100 KB boundary
            val chunk = 100 * 1024L
            // Compares 100 KB bucket indices before and after the read. With session 102,000 plus
            // 2,000 read, 0 becomes 1 and one broadcast is sent. A read spanning several
            // boundaries still sends only one broadcast.
            if (newSession / chunk > session / chunk) {
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("com.opensource.i2pradio.BANDWIDTH_UPDATED"))
            }
        }

        return read
    }
}
