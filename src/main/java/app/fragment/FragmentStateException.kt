package app.fragment

import androidx.fragment.app.Fragment

/**
 * Runtime exception that carries the fragment it was raised for.
 */
class FragmentStateException(val fragment: Fragment, message: String?) : RuntimeException(message)
