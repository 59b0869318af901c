/*
 * Returns one of the host activity's view-model store, default creation extras or default factory,
 * chosen by kind; any other kind returns the fragment itself.
 */
package app.discovery

class ActivityViewModelGetter(
    val fragment: DiscoveryFragment,
    val kind: Int,
) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> fragment.requireActivity().getViewModelStore()
        1 -> fragment.requireActivity().getDefaultViewModelCreationExtras()
        2 -> fragment.requireActivity().getDefaultViewModelProviderFactory()
        else -> fragment
    }
}
