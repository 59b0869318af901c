/*
 * Acts as a producer for view model lookup, resolving the lazy owner on each call and returning
 * one of its scoped objects by kind. An owner without a default factory yields
 * CreationExtras.Empty.
 */
package app.discovery

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

// Owner-scoped producers: 0 and 2 = view model store, otherwise the creation extras
class ViewModelStateLambda(private val owner: Lazy<ViewModelStoreOwner>, private val kind: Int) : Function0<Any> {
            override fun invoke(): Any {
                val ownerValue = owner.value
                return when (kind) {
                    0, 2 -> ownerValue.viewModelStore
                    else -> if (ownerValue is HasDefaultViewModelProviderFactory) ownerValue.defaultViewModelCreationExtras else CreationExtras.Empty
                }
            }
}
