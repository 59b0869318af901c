/*
 * Reads both Ref elements only when invoked, so they may be filled after construction; a wrong
 * element type makes the cast throw.
 */
package app.ui2

import kotlin.jvm.internal.Ref

/** After genres are removed: clears the genre list's selection and reloads the list. */
class ResetGenreSelection(
    private val adapterRef: Ref.ObjectRef<*>,
    private val refreshRef: Ref.ObjectRef<*>,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        (adapterRef.element as GenreListAdapter).clearSelection()
        @Suppress("UNCHECKED_CAST")
        (refreshRef.element as () -> Unit).invoke()
    }
}
