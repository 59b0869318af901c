/*
 * Shared setup for the discovery tests: resetting the view model factory, starting
 * StationsFragment with preferences aimed at the stubs, and pumping the main looper until a
 * condition holds.
 */
package app.discovery

import android.content.Context
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.security.SecurePrefsFactory
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Robolectric keeps statics between tests: the shared factory would still hold the first test's application. */
internal fun forgetViewModelFactory() =
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)

/** The discovery page (StationsFragment) in [page]'s activity, pointed at the registry stand-ins. */
internal fun startStationsPage(page: ActivityController<AppCompatActivity>, browserUrl: String, registryUrl: String): AppCompatActivity {
    val app = RuntimeEnvironment.getApplication()
    SecurePrefsFactory.initialize(app)
    // commit writes synchronously, so the URLs are stored before the page is set up and reads
    // them.
    app.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit()
        .putString("radio_browser_url", browserUrl).putString("radio_registry_url", registryUrl).commit()
    val activity = page.setup().get()
    // commitNow adds the fragment at once, so its views can be found when this returns.
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, StationsFragment()).commitNow()
    return activity
}

/** Runs the main looper until [done] or 15 s pass. */
internal fun settle(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    // The loop runs at least once and ends silently at the deadline, leaving the caller's
    // assertion to fail; the sleep gives the stubs and background threads time to answer.
    do {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    } while (!done() && System.currentTimeMillis() < end)
}
