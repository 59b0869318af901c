/*
 * Supplies the current thread's ThreadLocalRandom each time the delegating random asks for a
 * source.
 */
package app.random

import app.randomcore.DelegatingRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

internal class ThreadLocalRandomSource : DelegatingRandom() {
    override fun createRandom(): Random = ThreadLocalRandom.current()
}
