/*
 * Returns one of the host activity's view-model store, default creation extras or default factory,
 * chosen by kind.
 */
package app.ui2

import kotlin.jvm.internal.Lambda

internal class ViewModelStoreLambda(
    private val owner: SettingsFragment,
    private val kind: Int
) : Lambda<Any?>(0), Function0<Any?> {

    /**
     * Any kind other than 0 or 1 yields the factory; requireActivity throws if the fragment is not
     * attached.
     */
    override fun invoke(): Any? {
        return when (this.kind) {
            0 -> owner.requireActivity().viewModelStore
            1 -> owner.requireActivity().defaultViewModelCreationExtras
            else -> owner.requireActivity().defaultViewModelProviderFactory
        }
    }
}
