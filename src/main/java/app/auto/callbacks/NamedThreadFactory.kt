/*
 * Gives every thread it makes the same name, built from the number passed in.
 */
package app.auto.callbacks

import java.util.concurrent.ThreadFactory

/** Names the service's browse worker thread; number is the worker's number. */
class NamedThreadFactory(private val number: Int) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread = Thread(runnable, "DeutsiaAutoWorker-$number")
}
