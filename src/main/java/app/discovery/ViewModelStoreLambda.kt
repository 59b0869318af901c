package app.discovery

// Activity-scoped producers: 0 = view model store, 1 = creation extras, 2 = factory, otherwise the fragment itself
class ViewModelStoreLambda(private val fragment: RegistryOnlyFragment, private val kind: Int) : Function0<Any> {
            /**
             * The activity accessors throw IllegalStateException if the fragment is not attached.
             */
            override fun invoke(): Any = when (kind) {
                0 -> fragment.requireActivity().viewModelStore
                1 -> fragment.requireActivity().defaultViewModelCreationExtras
                2 -> fragment.requireActivity().defaultViewModelProviderFactory
                else -> fragment
            }
}
