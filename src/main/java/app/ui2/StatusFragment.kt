/*
 * Shows Tor's state in a bottom sheet and keeps it current while the sheet's view exists.
 * onViewCreated initialises TorManager and adds a state listener, and onDestroyView removes it, so
 * updates arrive only between those two calls. Each change is moved to the UI thread and redrawn
 * by updateTorState. That method first resets the icon and the text, then sets the icon, the
 * labels and the button states for the new state.
 */
package app.ui2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.tor.TorManager
import app.tor.TorState
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.opensource.i2pradio.R

/**
 * Tor quick-control bottom sheet (tag "TorQuickControlBottomSheet"): the Tor state with a start/stop
 * button (TorClickListener 0) and a cancel / open-Tor-app button (TorClickListener 1).
 */
class StatusFragment : BottomSheetDialogFragment() {
    lateinit var statusIcon: ImageView
    private var titleText: TextView? = null
    private var detailText: TextView? = null
    private var mainButton: Button? = null
    private var secondaryButton: Button? = null
    /**
     * TorManager may notify on any thread. Once the fragment is detached, activity is null and the
     * update is dropped.
     */
    private val torStateListener: (TorState) -> Unit = { state ->
        activity?.runOnUiThread { updateTorState(state) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bottom_sheet_tor_control, container, false)
        statusIcon = view.findViewById(R.id.tor_sheet_icon)
        titleText = view.findViewById(R.id.tor_sheet_title)
        detailText = view.findViewById(R.id.tor_sheet_detail)
        mainButton = view.findViewById<Button>(R.id.tor_sheet_main_button).apply { setOnClickListener(TorClickListener(this@StatusFragment, 0)) }
        secondaryButton = view.findViewById<Button>(R.id.tor_sheet_secondary_button).apply { setOnClickListener(TorClickListener(this@StatusFragment, 1)) }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // TorManager is initialised before the listener is added, using a context that requires
        // the fragment to be attached.
        TorManager.init(requireContext())
        TorManager.addStateListener(torStateListener, true)
    }

    override fun onDestroyView() {
        TorManager.removeStateListener(torStateListener)
        super.onDestroyView()
    }

    /**
     * Scale is not among the values reset here, so the 1.2 set for CONNECTED is not undone by this
     * method when a later state arrives.
     */
    fun updateTorState(state: TorState) {
        // An update queued on the UI thread before the listener was removed can still run after
        // the view is gone, and it is dropped here.
        if (view == null) return
        statusIcon.animate().cancel()
        statusIcon.alpha = 1f
        statusIcon.translationX = 0f
        detailText?.text = ""
        // While Tor is starting, the main button is disabled, and the secondary button reads
        // cancel instead of open app.
        mainButton?.isEnabled = state != TorState.STARTING
        // The secondary button is hidden only in STOPPED. Every other state shows it.
        secondaryButton?.visibility = if (state == TorState.STOPPED) View.GONE else View.VISIBLE
        secondaryButton?.setText(if (state == TorState.STARTING) R.string.tor_sheet_cancel else R.string.tor_sheet_open_app)
        when (state) {
            TorState.STARTING -> {
                statusIcon.setImageResource(R.drawable.tor_off)
                statusIcon.alpha = 0.4f
                // post runs the animator after the current frame. The animator kind differs per
                // state: 1 while starting, 0 when connected, 2 on error, and none otherwise.
                statusIcon.post(StatusIconAnimator(this, 1))
                titleText?.setText(R.string.tor_status_starting)
                mainButton?.setText(R.string.tor_sheet_start)
            }
            TorState.CONNECTED -> {
                statusIcon.setImageResource(R.drawable.tor_connected)
                statusIcon.scaleX = 1.2f
                statusIcon.scaleY = 1.2f
                statusIcon.post(StatusIconAnimator(this, 0))
                titleText?.setText(R.string.tor_status_connected)
                // The detail line shows TorManager's SOCKS port, formatted into the tor_sheet_port
                // string.
                detailText?.text = getString(R.string.tor_sheet_port, TorManager.socksPort)
                mainButton?.setText(R.string.tor_sheet_stop)
            }
            TorState.ERROR -> {
                statusIcon.setImageResource(R.drawable.tor_bound)
                statusIcon.post(StatusIconAnimator(this, 2))
                titleText?.setText(R.string.tor_status_bound)
                // A null error message leaves the detail line empty.
                detailText?.text = TorManager.errorMessage ?: ""
                mainButton?.setText(R.string.tor_sheet_start)
            }
            TorState.STOPPED -> {
                statusIcon.setImageResource(R.drawable.tor_off)
                titleText?.setText(R.string.tor_status_off)
                // In STOPPED the main button's label changes to open app, while IDLE and ERROR
                // keep the start label.
                mainButton?.setText(R.string.tor_sheet_open_app)
            }
            TorState.IDLE -> {
                statusIcon.setImageResource(R.drawable.tor_off)
                titleText?.setText(R.string.tor_status_off)
                mainButton?.setText(R.string.tor_sheet_start)
            }
        }
    }
}
