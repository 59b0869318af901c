/*
 * Returns the host activity's view model store for kind 0, its default creation extras for kind 1,
 * and its default factory for any other kind.
 */
package app.ui2

class ActivityViewModelLambda(
    val fragment: FavoritesFragment,
    val kind: Int
) : Function0<Any> {
    override fun invoke(): Any {
        return when (kind) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
