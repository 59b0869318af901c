/*
 * Handles keyboard editor actions for four screens chosen by targetType. It returns true only for
 * the one IME action each screen expects, and false for any other action, leaving that action
 * unconsumed. On the authentication screen, Done verifies the password. On favorites, Search only
 * clears focus from the search field. The registry-only and discovery branches repeat the same
 * steps: cancel the posted searchRunnable, run the trimmed query if it is not empty, and hide the
 * keyboard.
 */
package app.controllers

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import app.discovery.RegistryOnlyFragment
import app.discovery.DiscoveryFragment
import app.ui2.FavoritesFragment
import com.opensource.i2pradio.AuthenticationActivity

/**
 * targetType picks the target type: 0 AuthenticationActivity, 1 FavoritesFragment, 2 RegistryOnlyFragment,
 * any other DiscoveryFragment. A target of another type makes the cast throw.
 */
class EditorActionHandler(val targetType: Int, val target: Any) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        when (this.targetType) {
            0 -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    (target as AuthenticationActivity).verifyPassword()
                    return true
                }
                return false
            }
            1 -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    (target as FavoritesFragment).searchInput.clearFocus()
                    return true
                }
                return false
            }
            2 -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val fragment = target as RegistryOnlyFragment
                    // Removing the posted searchRunnable stops it from running another search
                    // after this immediate one.
                    fragment.searchRunnable?.let { fragment.resultsSearchInput.removeCallbacks(it) }
                    // Null text becomes an empty query, and trimming means input made only of
                    // whitespace runs no search.
                    val query = fragment.resultsSearchInput.text?.toString()?.trim() ?: ""
                    if (query.isNotEmpty()) {
                        // The label wraps the trimmed query in quote marks. For example, the input
                        // "  jazz " becomes the label "jazz" with its quote marks.
                        fragment.currentQueryLabel = "\"" + query + "\""
                        fragment.viewModel.search(query)
                        fragment.showSearchResults()
                    }
                    // The keyboard is hidden and true is returned even for an empty query, so
                    // Search is always consumed on this screen.
                    val imm = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(fragment.resultsSearchInput.windowToken, 0)
                    return true
                }
                return false
            }
            else -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val fragment = target as DiscoveryFragment
                    // These steps duplicate the registry-only branch, so keep the two in step when
                    // changing either.
                    fragment.searchRunnable?.let { fragment.resultsSearchInput.removeCallbacks(it) }
                    val query = fragment.resultsSearchInput.text?.toString()?.trim() ?: ""
                    if (query.isNotEmpty()) {
                        fragment.currentQueryLabel = "\"" + query + "\""
                        fragment.viewModel.search(query)
                        fragment.showSearchResults()
                    }
                    val imm = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(fragment.resultsSearchInput.windowToken, 0)
                    return true
                }
                return false
            }
        }
    }
}
