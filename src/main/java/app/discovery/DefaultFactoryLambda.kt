/*
 * Supplies a view model factory: the lazy owner's default factory when it has one, otherwise the
 * fragment's.
 */
package app.discovery

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class DefaultFactoryLambda(private val fragment: Fragment, private val owner: Lazy<ViewModelStoreOwner>) : Function0<ViewModelProvider.Factory> {
            override fun invoke(): ViewModelProvider.Factory {
                // The lazy owner is resolved only when a factory is first requested.
                val ownerValue = owner.value
                return if (ownerValue is HasDefaultViewModelProviderFactory) ownerValue.defaultViewModelProviderFactory else fragment.defaultViewModelProviderFactory
            }
}
