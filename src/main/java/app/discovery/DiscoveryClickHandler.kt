/*
 * Routes clicks on the discovery screen to operations on its fragment, with one handler instance
 * per view and an integer action code choosing the branch in onClick. Most handlers switch view
 * visibility on the fragment, reset filter state in its view model, or open a Material dialog. The
 * quick-filter dialog keeps its labels and lambdas in two lists at matching indexes, so the tapped
 * position runs its own action.
 */
package app.discovery

import android.content.Context
import android.view.View
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Click listeners of [DiscoveryFragment]; [action] selects which one runs.
 */
internal class DiscoveryClickHandler(
    private val fragment: DiscoveryFragment,
    private val action: Int
) : View.OnClickListener {

    /**
     * Any action value without a case runs onHomeClick.
     */
    override fun onClick(view: View?) {
        // Codes 0 to 6 each map to one handler; for example, an instance built with action 4
        // switches the fragment to the I2P filter scope.
        when (action) {
            0 -> onGenreFilterChipClick(view)
            1 -> onFilterMenuClick(view)
            2 -> onBackToDiscoveryClick(view)
            3 -> onTorNetworkClick(view)
            4 -> onI2pNetworkClick(view)
            5 -> onResultsSearchClick(view)
            6 -> showFilterModeMenu()
            else -> onHomeClick(view)
        }
    }

    fun onFilterMenuClick(view: View?) {
        val quickFilters = mutableListOf<String>()
        // Each lambda is added right after its label, so the dialog's which index picks the action
        // that belongs to the tapped entry.
        val actions = mutableListOf<() -> Unit>()

        // The text-filter entry is offered only while the view model holds no text filter; once
        // one is set, the list stays empty and the toast path runs instead.
        if (fragment.viewModel.filterTextView.value == null) {
            quickFilters.add(fragment.getString(2131820835))
            actions.add { fragment.showTextFilterDialog() }
        }

        if (quickFilters.isEmpty()) {
            val context = fragment.requireContext()
            val prefs = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            // The toast shows unless the flag in the app's private preferences disables it; the
            // method returns without a dialog either way.
            if (!prefs.getBoolean("toast_messages_disabled", false)) {
                Toast.makeText(context, fragment.getString(2131820586), Toast.LENGTH_SHORT).show()
            }
            return
        }

        MaterialAlertDialogBuilder(fragment.requireContext())
            .setTitle(2131820585)
            .setItems(quickFilters.toTypedArray()) { _, which ->
                actions[which]()
            }
            .show()
    }

    /**
     * Both containers are switched and filter state, chip and query are reset together, so the
     * discovery view comes back with no filter applied.
     */
    fun onBackToDiscoveryClick(view: View?) {
        fragment.showingResults = false
        fragment.resultsContainer.visibility = View.GONE
        fragment.discoveryContainer.visibility = View.VISIBLE
        fragment.viewModel.clearFilterState()
        fragment.showSearchInput()
        fragment.genreFilterChip.visibility = View.GONE
        fragment.searchQuery = ""
    }

    fun onResultsSearchClick(view: View?) {
        fragment.showSearchInput()
        fragment.resultsSearchInput.requestFocus()
    }

    fun onHomeClick(view: View?) = fragment.showHomeContent()

    fun onTorNetworkClick(view: View?) = fragment.switchNetwork(FilterScope.TOR)

    fun onI2pNetworkClick(view: View?) = fragment.switchNetwork(FilterScope.I2P)

    fun onGenreFilterChipClick(view: View?) {
        fragment.viewModel.clearGenreFilter()
        fragment.genreFilterChip.visibility = View.GONE
    }

    fun showFilterModeMenu() {
        val modes = arrayOf(fragment.getString(2131820636))
        MaterialAlertDialogBuilder(fragment.requireContext())
            .setTitle(
                when (fragment.viewModel.filterModeView.value?.ordinal) {
                    0 -> fragment.getString(2131820664)
                    1 -> fragment.getString(2131820644)
                    else -> fragment.getString(2131820636)
                }
            )
            .setItems(modes) { _, which -> }
            .show()
    }
}
