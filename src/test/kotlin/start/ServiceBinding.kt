/*
 * Registers, for bindService calls to RadioService, the binder of one service built and created
 * here, so every later bind in a test connects to that instance.
 */
package start

import android.content.ComponentName
import android.content.Intent
import com.opensource.i2pradio.RadioService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Android hands bindService the service's own binder; Robolectric is told which one. */
fun bindRadioServiceBinder() {
    val app = RuntimeEnvironment.getApplication()
    val service = Robolectric.buildService(RadioService::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RadioService::class.java), service.onBind(Intent()))
}
