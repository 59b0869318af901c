package app.ui2

import kotlin.jvm.internal.Ref

/**
 * Invokes the callback held in [owner]; both kinds behave alike.
 */
class InvokeAction(
    val owner: Ref.ObjectRef<() -> Unit>,
    val kind: Int
) : () -> Any {
    /**
     * The callback is read from the ref at call time, so one assigned after construction is the
     * one that runs.
     */
    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val onReady = owner.element
                onReady.invoke()
            }
            else -> {
                val listener = owner.element
                listener.invoke()
            }
        }
        return kotlin.Unit
    }
}
