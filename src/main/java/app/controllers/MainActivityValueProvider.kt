package app.controllers

import com.opensource.i2pradio.MainActivity
import kotlin.jvm.internal.Lambda

// Supplies one of the activity's values on demand; selector picks which one.
class MainActivityValueProvider(val activity: MainActivity, val selector: Int) : Lambda<Any?>(0), Function0<Any?> {
    /**
     * Reads the activity again on every call; any selector besides 0 and 1 yields the default
     * value.
     */
    override fun invoke(): Any? {
        return when (selector) {
            0 -> activity.provideViewModelStore()
            1 -> activity.provideViewModelFactory()
            else -> activity.provideCreationExtras()
        }
    }
}
