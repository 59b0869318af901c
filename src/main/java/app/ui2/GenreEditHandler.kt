/*
 * Acts as a genre callback with two behaviors. Both paths wrap holder in an InvokeAction, with 1
 * for rename and 0 for count. That action is passed on to RekeyClickListener or CountStationsJob
 * as their follow-up.
 */
package app.ui2

import com.opensource.i2pradio.R
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GenreEditHandler(
    private val fragment: FavoritesFragment,
    private val holder: Ref.ObjectRef<() -> Unit>,
    private val kind: Int,
) : (String) -> Unit {
    /**
     * Kind 0 opens a rename dialog prefilled with the genre. Any other kind launches
     * CountStationsJob on the main dispatcher with callback mode 0.
     */
    override fun invoke(genre: String) {
        if (kind == 0) {
            val callback = InvokeAction(holder, 1)
            val context = fragment.requireContext()
            val density = fragment.resources.displayMetrics.density
            val scope_input = TextInputEditText(context).apply {
                setText(genre)
                // Puts the cursor after the prefilled name; a null text gives position 0.
                setSelection(text?.length ?: 0)
            }
            val scope_container = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                // Padding is given in dp and scaled by density. For example, at density 2.0 this
                // gives 48 px on the sides, 16 px on top and none at the bottom.
                val horizontalPadding = (24 * density).toInt()
                val verticalPadding = (8 * density).toInt()
                setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0)
                addView(scope_input)
            }
            MaterialAlertDialogBuilder(context)
                .setTitle(fragment.getString(R.string.genre_rename_title))
                .setView(scope_container)
                .setPositiveButton(
                    fragment.getString(R.string.save),
                    RekeyClickListener(scope_input, genre, fragment, callback, 0)
                )
                .setNegativeButton(fragment.getString(R.string.cancel), null)
                .show()
            return
        }

        val callback = InvokeAction(holder, 0)
        // The job runs in the fragment's lifecycle scope, so it is cancelled if the fragment is
        // destroyed.
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            CountStationsJob(fragment, genre) { callback() }.run()
        }
    }
}
