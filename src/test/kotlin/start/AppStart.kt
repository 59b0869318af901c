/*
 * Starts the app as a launcher would, inside Robolectric, and prints the screen it lands on. The
 * RadioService binder is registered before each run. start finds the launcher activity through the
 * package manager, builds it, follows any activity it starts in front of itself, and prints the
 * visible view tree of whichever activity is shown.
 */
package start

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/**
 * The app's start under Robolectric, its host here (README: "Start"): Robolectric creates the
 * application class that the manifest names, then this starts the manifest's launcher activity
 * and prints what its first screen shows. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @org.junit.Before
    fun serviceBinder() = bindRadioServiceBinder()
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // first throws if the manifest names no launcher activity.
        val info = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<Activity>
        // The launch intent is given the found class so the activity receives it as its start
        // intent.
        val activity = Robolectric.buildActivity(type, launch.setClassName(app, info.name)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // an activity that the first one starts in front of itself (the lock screen) is what shows
        val next = shadowOf(activity).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val shown = next?.component?.let { Robolectric.buildActivity(Class.forName(it.className) as Class<Activity>, next).setup().get() } ?: activity
        shadowOf(Looper.getMainLooper()).idle()
        println("application: ${app.javaClass.name}")
        println("screen: ${shown.javaClass.name}")
        print(shown.window.decorView, 0)
    }

    private fun print(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        // Ids with no resource entry, such as ones made at runtime, give null instead of failing.
        val name = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        // Only views with a name or text print, but every visible level adds two spaces, so depth
        // 3 indents by six.
        if (name != null || text.isNotEmpty()) println("  ".repeat(depth) + view.javaClass.simpleName + (name?.let { " #$it" } ?: "") + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }
}
