/*
 * Shows the outcome of a station import in a dialog on the host settings fragment. With no
 * stations it shows a failure dialog listing the errors, or a no-stations message when there are
 * no errors. Otherwise it builds a summary with the station count, the format and up to three
 * errors, and asks for confirmation in a dialog with a checkbox. The positive button hands the
 * checkbox, host and stations to DialogClickHandler.
 */
package app.ui2

import settings.SettingsFragment
import android.view.LayoutInflater
import android.widget.TextView
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.opensource.i2pradio.R
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine: reports the outcome of a station import. Without stations it shows
 * the errors; otherwise it asks for confirmation before importing.
 */
class StationInfoCoroutine(
    val host: SettingsFragment,
    val result: StationImportResult
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Stops if the fragment is not added, because requireContext below would throw.
        if (!host.isAdded) return
        val stations = result.stations
        val errors = result.errors
        val format = result.source

        if (stations.isEmpty()) {
            val msg = if (errors.isNotEmpty()) errors.joinToString("\n")
            else host.getString(R.string.import_no_stations, "file")
            MaterialAlertDialogBuilder(host.requireContext())
                .setTitle(host.getString(R.string.import_failed))
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show()
            return
        }

        // A null source format is shown as "Unknown".
        val formatName = format?.name ?: "Unknown"
        val message = buildString {
            append(host.getString(R.string.import_message, stations.size, formatName))
            if (errors.isNotEmpty()) {
                append(host.getString(R.string.import_errors_header))
                // Only the first three errors are listed; with seven errors, the other four appear
                // as a single "more" line with the count 4.
                for (err in errors.take(3)) {
                    append("\u2022 $err\n")
                }
                if (errors.size > 3) {
                    append(host.getString(R.string.import_errors_more, errors.size - 3))
                }
                append("\n")
            }
            append(host.getString(R.string.import_question))
        }

        val context = host.requireContext()
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_checkbox_layout, null)
        val messageText = dialogView.findViewById<TextView>(R.id.dialog_message)
        val checkBox = dialogView.findViewById<MaterialCheckBox>(R.id.dialog_checkbox)

        messageText.text = message

        MaterialAlertDialogBuilder(context)
            .setTitle(host.getString(R.string.import_confirm_title))
            .setView(dialogView)
            .setPositiveButton(
                host.getString(R.string.import_button),
                DialogClickHandler(checkBox, host, stations, 3)
            )
            .setNegativeButton(host.getString(android.R.string.cancel), null)
            .show()
    }
}
