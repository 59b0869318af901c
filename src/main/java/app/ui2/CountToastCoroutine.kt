/*
 * Builds a short toast reporting refresh progress, reading the disable flag from the shared
 * preferences on each call.
 */
package app.ui2

import settings.SettingsFragment
import android.content.Context
import android.widget.Toast
import com.opensource.i2pradio.R
import kotlin.jvm.internal.Ref

/** Shows the refresh toast with the current count, unless toast messages are disabled in the settings. */
object CountToastCoroutine {
    fun run(fragment: SettingsFragment, ctx: Context, totalCount: Ref.IntRef, position: Ref.IntRef) {
        // Returns early when the fragment is detached, because getString needs an attached
        // fragment.
        if (!fragment.isAdded) return

        val prefs = ctx.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
        val isDisabled = prefs.getBoolean("toast_messages_disabled", false)

        if (!isDisabled) {
            // A total of zero or less picks the message without a count, so position 3 with total
            // 0 shows only the position.
            val message = if (totalCount.element > 0) {
                fragment.getString(R.string.toast_refreshing_url_with_count, position.element, totalCount.element)
            } else {
                fragment.getString(R.string.toast_refreshing_url, position.element)
            }
            Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show()
        }
    }
}
