/*
 * Runs one of five UI actions as a no-argument function object, with the action chosen by the
 * integer given at construction. Types 0 to 3 open the status bottom sheet, warn about a missing
 * proxy host and go to pager page 3, cancel the sleep timer, or go to page 2. Any other value
 * stops playback and hides the mini player. Each branch reads the shared preferences file at the
 * moment it runs.
 */
package app.controllers

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.opensource.i2pradio.MainActivity
import com.opensource.i2pradio.R
import com.opensource.i2pradio.RadioService

import app.ui2.StatusFragment

class MainActionHandler(
    private val activity: MainActivity,
    private val type: Int
) : () -> Unit {
    override fun invoke() {
        when (type) {
            0 -> {
                val bottomSheet = StatusFragment()
                // The tag names the sheet in the fragment manager so it can be looked up later.
                bottomSheet.show(activity.supportFragmentManager, "TorQuickControlBottomSheet")
            }
            1 -> {
                val context = activity
                // True when either forced-proxy setting is on. Both default to false when missing.
                val useCustomProxy = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                    .getBoolean("force_custom_proxy", false) || context.getSharedPreferences(
                    "DeutsiaRadioPrefs",
                    Context.MODE_PRIVATE
                )
                    .getBoolean("force_custom_proxy_except_tor_i2p", false)
                // A missing key gives an empty string, and the check below also maps null to
                // empty.
                val host = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                    .getString("custom_proxy_host", "")
                        // A forced custom proxy without a host cannot be used
                        if (useCustomProxy && (host ?: "").isEmpty()) {
                            // The snackbar is anchored to the activity's root content view.
                            val view = context.findViewById<View>(android.R.id.content)
                            val text = view.resources.getText(R.string.custom_proxy_toastmessage)

                            Snackbar.make(view, text, Snackbar.LENGTH_LONG).show()
                        }


                // The page switch happens whether or not the warning was shown.
                val viewPager = activity.viewPager
                viewPager.setCurrentItem(3)
            }
            // Tells the service to cancel the timer, then resets the stored minutes to 0.
            2 -> {
                val context = activity
                val cancelIntent = Intent(context, RadioService::class.java)
                cancelIntent.action = "com.opensource.i2pradio.CANCEL_SLEEP_TIMER"
                context.startService(cancelIntent)
                context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putInt("sleep_timer_minutes", 0).apply()
                // The toast appears unless the user has turned toast messages off.
                if (!context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getBoolean("toast_messages_disabled", false)) {
                    Toast.makeText(context, context.getString(R.string.sleep_timer_cancelled),
                        Toast.LENGTH_SHORT).show()
                }
            }
            3 -> {
                val viewPager = activity.viewPager
                viewPager.setCurrentItem(2)
            }
            else -> {
                // Marks the stop as made by the user and asks the service to stop. It then clears
                // the view model's station and playing state and hides the mini player.
                val context = activity
                context.userStopped = true
                val stopIntent = Intent(context, RadioService::class.java)
                stopIntent.action = "com.opensource.i2pradio.STOP"
                context.startService(stopIntent)
                context.viewModel.switchStation(null)
                context.viewModel.setPlaying(false)
                context.miniPlayerView.setStation(null)
                context.miniPlayerContainer.visibility = View.GONE
                context.viewModel.setMiniPlayerVisible(false)
            }
        }
    }
}
