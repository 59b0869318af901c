/*
 * Java-callable static helpers for the settings code: a scale animation, a boolean preference
 * read, and an error log line.
 */
package app.util

import android.util.Log
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.fragment.app.Fragment

/** Small view, preference and log helpers shared by the settings listeners. */
object SettingsHelpers {
    @JvmStatic
    fun animateScale(view: View, scaleX: Float, scaleY: Float, durationMs: Long): ViewPropertyAnimator =
        view.animate().scaleX(scaleX).scaleY(scaleY).setDuration(durationMs)

    /**
     * requireContext throws when the fragment is not attached, so this may be called only while
     * the fragment is attached.
     */
    @JvmStatic
    fun getBooleanPref(fragment: Fragment, file: String, mode: Int, key: String, default: Boolean): Boolean =
        fragment.requireContext().getSharedPreferences(file, mode).getBoolean(key, default)

    @JvmStatic
    fun error(message: String, detail: String?, tag: String) {
        // The detail is appended with no separator, and a null detail prints as the text null.
        Log.e(tag, message + detail)
    }
}
