package app.ui2

import settings.SettingsFragment
import android.content.Context
import android.content.DialogInterface
import com.google.android.material.button.MaterialButton
import java.util.Locale

/**
 * Handles a choice in a settings dialog. Kind 0 stores and applies an app language, and any other
 * kind stores a color scheme. Both branches update the button label, schedule a DelayedAction on
 * the fragment's handler after 300 ms, and close the dialog. The option string itself is what gets
 * saved to preferences.
 */
class SettingChoiceListener(
    val options: Array<String>,
    val fragment: SettingsFragment,
    val button: MaterialButton,
    val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface,
        which: Int
    ) {
        when (kind) {
            0 -> {
                // The option at which is a language code, or "system" to follow the device.
                val selectedLanguageCode = options[which]
                val prefs = fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                prefs.edit().putString("app_language", selectedLanguageCode).apply()
                fragment.updateLanguageLabel(button)
                val ctx = fragment.requireContext()
                val targetLocale = if (selectedLanguageCode == "system") {
                    // "system" uses the first locale in the context's current configuration
                    // instead of building one from a code.
                    ctx.resources.configuration.locales[0]
                } else {
                    Locale(selectedLanguageCode)
                }
                // This changes the default locale for the whole process, not just this screen.
                Locale.setDefault(targetLocale)
                val resources = ctx.resources
                val newConfig = android.content.res.Configuration(resources.configuration)
                newConfig.setLocale(targetLocale)
                ctx.createConfigurationContext(newConfig)
                // The action is posted 300 ms later rather than run at once, so the dialog can be
                // dismissed first. Kind 3 is used for language and kind 4 for color scheme.
                fragment.delayHandler.postDelayed(DelayedAction(fragment, 3), 300)
                dialog.dismiss()
            }

            else -> {
                val selectedScheme = options[which]
                val prefs = fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                prefs.edit().putString("color_scheme", selectedScheme).apply()
                fragment.updateColorSchemeLabel(button)
                fragment.delayHandler.postDelayed(DelayedAction(fragment, 4), 300)
                dialog.dismiss()
            }
        }
    }
}
