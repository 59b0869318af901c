package app.ui2;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import app.image.ExportPayload;

/**
 * Picker results for settings. action 0 loads from a picked file, 1 exports to a chosen file, and
 * any other value stores a recording folder. A null result starts nothing.
 */
public final class UriResultListener implements e.b_2 {
    public final int action;
    public final SettingsFragment fragment;

    public UriResultListener(SettingsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void a(Object result) {
        SettingsFragment fragment = this.fragment;
        switch (this.action) {
            case 0: {
                Uri uri = (Uri) result;
                if (uri != null) {
                    Context context = fragment.N();
                    LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(fragment);
                    J2.z_2.m(scope, Q2.d_2.d, new UriLoadCoroutine(context, uri, fragment, null), 2);
                }
                return;
            }
            case 1: {
                Uri uri = (Uri) result;
                if (uri != null) {
                    // The payload is read into a local before the field is cleared below, so the
                    // export keeps it.
                    ExportPayload payload = fragment.uiState;
                    if (payload != null) {
                        Context context = fragment.N();
                        LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(fragment);
                        J2.z_2.m(scope, Q2.d_2.d, new ExportToFileCoroutine(fragment, context, uri, payload, null), 2);
                    }
                }
                // Cleared on every result, null included, so a later export never reuses a stale
                // payload.
                fragment.uiState = null;
                return;
            }
            default: {
                Uri uri = (Uri) result;
                if (uri != null) {
                    // 3 is the read and write URI grant flags. Persisting the grant keeps folder
                    // access after a restart.
                    fragment.N().getContentResolver().takePersistableUriPermission(uri, 3);
                    Context context = fragment.N();
                    String uriString = uri.toString();
                    context.getSharedPreferences("DeutsiaRadioPrefs", 0).edit().putString("recording_directory_uri", uriString).apply();
                    fragment.updateRecordingFolderLabel();
                    if (!fragment.N().getSharedPreferences("DeutsiaRadioPrefs", 0).getBoolean("toast_messages_disabled", false)) {
                        // 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(fragment.N(), fragment.n(2131821118), 0).show();
                    }
                }
                return;
            }
        }
    }
}
