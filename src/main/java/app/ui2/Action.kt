/*
 * Writes the picked label into a Ref.ObjectRef cell, whatever kind is. A target of any other type
 * makes the cast throw.
 */
package app.ui2

import kotlin.jvm.internal.Ref

/**
 * Receives the label picked in a choice list (through DispatchFunction kind 3). Kind 0 keeps it in
 * the given Ref.
 */
class Action(val target: Any?, val kind: Int) : (String?) -> Unit {
    override fun invoke(label: String?) {
        @Suppress("UNCHECKED_CAST")
        (target as Ref.ObjectRef<String?>).element = label
    }
}
