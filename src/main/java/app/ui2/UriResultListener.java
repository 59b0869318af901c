/*
 * Receives the results of three document pickers for the settings screen, chosen by action code.
 * Action 0 hands the picked file to a background load. Action 1 writes the pending export payload
 * held in fragment.uiState to the chosen file. Any other code stores the chosen folder as the
 * recording directory. A null result, which is what the picker returns when it is closed without a
 * choice, does nothing apart from clearing the pending export.
 */
package app.ui2;

import com.opensource.i2pradio.R;
import settings.SettingsFragment;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import androidx.activity.result.ActivityResultCallback;

import app.image.ExportFormat;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class UriResultListener implements ActivityResultCallback<Uri> {
    public final int action;
    public final SettingsFragment fragment;

    public UriResultListener(SettingsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Uri result) {
        SettingsFragment fragment = this.fragment;
        switch (this.action) {
            case 0: {
                Uri uri = (Uri) result;
                if (uri != null) {
                    Context context = fragment.requireContext();
                    LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(fragment);
                    // The context is read here, before the work moves to the IO dispatcher. The
                    // job runs in the fragment's lifecycle scope, so it is cancelled when that
                    // lifecycle ends.
                    BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new UriLoadCoroutine(context, uri, fragment));
                }
                return;
            }
            case 1: {
                Uri uri = (Uri) result;
                if (uri != null) {
                    // The payload has to be stored in uiState before the export picker opens.
                    // Without it, no export is started.
                    ExportFormat payload = fragment.uiState;
                    if (payload != null) {
                        Context context = fragment.requireContext();
                        LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(fragment);
                        BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, (s, c) -> new ExportToFileCoroutine(fragment, context, uri, payload).run(c));
                    }
                }
                // The pending payload is cleared on every result, including a cancelled pick, so a
                // later result cannot export stale data.
                fragment.uiState = null;
                return;
            }
            default: {
                Uri uri = (Uri) result;
                if (uri != null) {
                    // Taking the persistable permission lets the stored URI string stay usable
                    // after the app restarts.
                    fragment.requireContext().getContentResolver().takePersistableUriPermission(uri, 3);
                    Context context = fragment.requireContext();
                    String uriString = uri.toString();
                    context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putString("recording_directory_uri", uriString).apply();
                    fragment.updateRecordingFolderLabel();
                    // The confirmation toast is skipped when toast messages are turned off in
                    // preferences.
                    if (!fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getBoolean("toast_messages_disabled", false)) {
                        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.recording_directory_set), Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            }
        }
    }
}
