/*
 * Pairs a main-looper Handler for the timing with one background thread for the checks, so the
 * status check itself runs off the main thread.
 */
package polling

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Where the 30 s status poll (PollLoop kind 2) runs its checks and reposts itself. */
object StatusPoller {
    @JvmField val executor: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField val handler = Handler(Looper.getMainLooper())
}
