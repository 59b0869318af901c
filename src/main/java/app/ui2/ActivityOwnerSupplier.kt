/*
 * Returns the host activity's view-model store for kind 0, its default creation extras for kind 1,
 * or its default factory for any other kind.
 */
package app.ui2

class ActivityOwnerSupplier(
    val owner: PlayerFragment,
    val kind: Int
) : () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            0 -> owner.requireActivity().viewModelStore
            1 -> owner.requireActivity().defaultViewModelCreationExtras
            else -> owner.requireActivity().defaultViewModelProviderFactory
        }
    }
}
