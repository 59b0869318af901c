/*
 * Handles a choice in one of the settings dialogs, picked by mode and acting on the owning
 * SettingsFragment. Mode 0 applies and stores the night mode. Mode 1 clears the recording folder
 * or opens the folder picker. Mode 2 starts an export with a file name for the chosen format, and
 * higher modes reload stations from the payload. Modes 0 and 1 dismiss the dialog, and the
 * preferences file is opened by name each time it is used.
 */
package app.ui2;

import android.content.Context;
import com.opensource.i2pradio.R;
import settings.SettingsFragment;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.opensource.i2pradio.data.RadioStation;

import app.image.ExportFormat;

import com.google.android.material.button.MaterialButton;

import java.util.List;

/**
 * Click listener whose behaviour depends on mode, and the payload's type depends on it too: 0
 * takes a MaterialButton, 2 an ExportFormat array, and any other mode above 2 a List. Mode 1 only
 * tests the payload for null.
 */
public final class SettingsDialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * Public final fields, set once by either constructor and read only by onClick.
     */
    public final int mode;
    public final SettingsFragment owner;
    public final Object payload;

    public SettingsDialogClickHandler(SettingsFragment settingsFragment, Object payload, int mode) {
        this.mode = mode;
        this.owner = settingsFragment;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // This stays 1 only when which == 1; every other branch below overwrites it.
        int themeMode = 1;
        SettingsFragment owner = this.owner;
        Object payload = this.payload;
        switch (mode) {
            case 0: {
                // The first item and anything past the third map to -1
                if (which != 0) {
                    if (which != 1) {
                        themeMode = 2;
                        if (which != 2) {
                            themeMode = -1;
                        }
                    }
                } else {
                    themeMode = -1;
                }
                // Per AppCompatDelegate's night-mode constants, -1 follows the system setting, 1
                // forces light and 2 forces dark. Example: which 2 gives 2.
                AppCompatDelegate.setDefaultNightMode(themeMode);
                // The same value is stored under theme_mode, so only -1, 1 or 2 are ever written
                // here.
                owner.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putInt("theme_mode", themeMode).apply();
                // The payload is cast to MaterialButton here, so mode 0 must be built with one.
                owner.updateStreamModeLabel((MaterialButton) payload);
                dialog.dismiss();
                return;
            }
            case 1: {
                // Item 0 always clears the folder. Item 1 clears it only when a payload was given;
                // otherwise item 1 goes to exportLauncher like any other item.
                if (which == 0) {
                    // Putting null through SharedPreferences.Editor removes the key. The toast is
                    // skipped when toast_messages_disabled is true.
                    owner.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit()
                            .putString("recording_directory_uri", null).apply();
                    owner.updateRecordingFolderLabel();
                    if (!owner.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                            .getBoolean("toast_messages_disabled", false)) {
                        Toast.makeText(owner.requireContext(), owner.getString(R.string.recording_directory_cleared), Toast.LENGTH_SHORT).show();
                    }
                } else if (payload != null && which == 1) {
                    owner.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit()
                            .putString("recording_directory_uri", null).apply();
                    owner.updateRecordingFolderLabel();
                    if (!owner.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
                            .getBoolean("toast_messages_disabled", false)) {
                        Toast.makeText(owner.requireContext(), owner.getString(R.string.recording_directory_cleared), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The tree picker is launched with no starting location; the dialog is
                    // dismissed right after, whichever branch ran.
                    owner.docTreeLauncher.launch(null);
                }
                dialog.dismiss();
                return;
            }
            case 2: {
                // The chosen format is kept in uiState before the name is built. which must index
                // the array or this throws. Example: extension "ext" gives
                // "i2pradio_stations.ext".
                String fileName = "i2pradio_stations.".concat((owner.uiState = ((ExportFormat[]) payload)[which]).extension);
                // The launcher receives only the file name; the chosen format stays available
                // through owner.uiState.
                owner.exportLauncher.launch(fileName);
                return;
            }
            default: {
                // Any mode above 2 lands here and needs a List payload.
                owner.reloadStations((List<RadioStation>) payload, true);
                return;
            }
        }
    }

    /**
     * Always builds a mode 2 handler.
     */
    public SettingsDialogClickHandler(ExportFormat[] formats, SettingsFragment settingsFragment) {
        // The argument order differs from the three-argument constructor: the formats come first
        // and the fragment second.
        this.mode = 2;
        this.payload = formats;
        this.owner = settingsFragment;
    }
}
