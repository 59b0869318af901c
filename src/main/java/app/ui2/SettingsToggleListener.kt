/*
 * One checked-change listener serves three Settings switches, chosen by type. Types 0 and 1 set
 * two mutually exclusive Tor proxy modes, and any other type stores the Material You flag. context
 * is untyped and cast in each branch: a Ref.BooleanRef for the Tor branches and a MaterialButton
 * otherwise, so the wrong kind throws ClassCastException. Each branch first plays an overshoot
 * scale animation with its own ClickAnimationEnd code.
 */
package app.ui2

import settings.SettingsFragment
import android.content.Intent
import android.view.animation.OvershootInterpolator
import android.widget.CompoundButton
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.opensource.i2pradio.R
import kotlin.jvm.internal.Ref
import app.util.SettingsHelpers.animateScale
import app.prefs.AppPrefs
import app.tor.TorManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class SettingsToggleListener(
    private val fragment: SettingsFragment,
    private val context: Any,
    private val type: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (type) {
            0 -> {
                // buttonView is cast as non-null, so a null view throws before any preference is
                // written.
                val button = buttonView as CompoundButton
                animateScale(button, 1.1f, 1.1f, 100L)
                    .setInterpolator(OvershootInterpolator(2f))
                    .withEndAction(ClickAnimationEnd(button, 0))
                    .start()
                AppPrefs.setForceTorExceptI2p(fragment.requireContext(), isChecked)
                // Turning this mode on unchecks the other two proxy switches and sends
                // PROXY_MODE_CHANGED through LocalBroadcastManager; turning it off sends no
                // broadcast.
                if (isChecked) {
                    fragment.forceTorAllSwitch?.isChecked = false
                    fragment.forceCustomProxySwitch?.isChecked = false
                    val changeIntent =
                        android.content.Intent("com.opensource.i2pradio.PROXY_MODE_CHANGED")
                    LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(changeIntent)
                }

                // While the shared flag is false, toggling either way stops the radio service;
                // while it is true, both the stop and the warning toast are skipped.
                val centerSafe = context as Ref.BooleanRef
                if (!centerSafe.element) {
                    fragment.stopRadioService()
                }

                // The warning shows only when the mode is enabled while TorManager reports no
                // connection.
                if (isChecked && !TorManager.isConnected() && !centerSafe.element) {
                    Toast.makeText(
                        fragment.requireContext(),
                        fragment.getString(R.string.toast_station_proxy_disabled),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            1 -> {
                val button = buttonView as CompoundButton
                animateScale(button, 1.1f, 1.1f, 100L)
                    .setInterpolator(OvershootInterpolator(2f))
                    .withEndAction(ClickAnimationEnd(button, 1))
                    .start()
                // Same flow as type 0 for the force-all mode, which clears the except-I2P and
                // custom proxy switches instead.
                AppPrefs.setForceTorAll(fragment.requireContext(), isChecked)
                if (isChecked) {
                    fragment.forceTorExceptI2pSwitch?.isChecked = false
                    fragment.forceCustomProxySwitch?.isChecked = false
                    val changeIntent =
                        android.content.Intent("com.opensource.i2pradio.PROXY_MODE_CHANGED")
                    LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(changeIntent)
                }

                val centerSafe = context as Ref.BooleanRef
                if (!centerSafe.element) {
                    fragment.stopRadioService()
                }

                if (isChecked && !TorManager.isConnected() && !centerSafe.element) {
                    Toast.makeText(
                        fragment.requireContext(),
                        fragment.getString(R.string.toast_station_all_disabled),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            else -> {
                val button = buttonView as CompoundButton
                animateScale(button, 1.1f, 1.1f, 100L)
                    .setInterpolator(OvershootInterpolator(2f))
                    .withEndAction(ClickAnimationEnd(button, 4))
                    .start()
                // Mode 0 equals Context.MODE_PRIVATE, so this writes to the same DeutsiaRadioPrefs
                // file the player screen reads.
                fragment.requireContext().getSharedPreferences(
                    "DeutsiaRadioPrefs",
                    0
                ).edit()
                    .putBoolean("material_you_enabled", isChecked)
                    .apply()
                val centerSafe = context as MaterialButton
                // The button passed as context stays enabled only while Material You is off.
                centerSafe.isEnabled = !isChecked
                // DelayedAction with code 0 runs 300 ms later through the fragment's delayHandler.
                fragment.delayHandler.postDelayed(DelayedAction(fragment, 0), 300L)
            }
        }
    }
}
