/*
 * Extension members that forward to RadioViewModel: the Application from getApplication, and
 * currentStation.
 */
package app.ui2

import android.app.Application
import com.opensource.i2pradio.data.RadioStation

// Short forms the now-playing page and its helpers use for RadioViewModel members.

val RadioViewModel.appContext: Application get() = getApplication()
fun RadioViewModel.getCurrentStation(): RadioStation? = currentStation
