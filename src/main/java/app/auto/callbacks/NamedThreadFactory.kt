package app.auto.callbacks

import java.util.concurrent.ThreadFactory

/** Names the service's browse worker thread; kind is the worker's number. */
class NamedThreadFactory(private val kind: Int) : ThreadFactory {
    override fun newThread(r: Runnable): Thread = Thread(r, "DeutsiaAutoWorker-$kind")
}
