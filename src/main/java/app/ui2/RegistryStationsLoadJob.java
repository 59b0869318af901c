/*
 * Turns the result of a station registry lookup into an import offer on the settings screen. On
 * success it maps every returned ApiStation to a new RadioStation, keeps the list in the
 * fragment's stationList, and asks the user whether to import it. On an ApiError it shows a
 * failure toast. The dialog's import button hands the list to SettingsDialogClickListener action
 * 6, while both the cancel button and dismissal clear stationList. Nothing happens once the
 * fragment is no longer attached.
 */
package app.ui2;

import com.opensource.i2pradio.R;
import settings.SettingsFragment;
import android.content.Context;
import android.widget.Toast;

import app.data.radio.ProxyType;

import com.opensource.i2pradio.data.RadioStation;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import radio.registry.ApiResponse;
import radio.registry.ApiStation;
import radio.registry.ApiSuccess;
import radio.registry.ApiError;

public final class RegistryStationsLoadJob {
    public final SettingsFragment fragment;
    public final ApiResponse loadResult;
    public final Context context;
    public final String sourceName;

    public RegistryStationsLoadJob(SettingsFragment settingsFragment, ApiResponse apiResponse, Context context, String sourceName) {
        this.fragment = settingsFragment;
        this.loadResult = apiResponse;
        this.context = context;
        this.sourceName = sourceName;
    }

    public final void run() {
        SettingsFragment settingsFragment = this.fragment;
        // Skips all work when the fragment is detached, because getString and the dialog need an
        // attached fragment.
        if (settingsFragment.isAdded()) {
            ApiResponse apiResponse = this.loadResult;
            Context context = this.context;
            final String name = this.sourceName;
            // Only ApiSuccess and ApiError are handled. Any other response type falls through
            // silently.
            if (apiResponse instanceof ApiSuccess) {
                Iterable items = (Iterable) ((ApiSuccess) apiResponse).getValue();
                // Presizes the list to the item count, or to 10 when the Iterable is not a
                // Collection.
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(items, 10));
                for (ApiStation station : (Iterable<ApiStation>) items) {
                    ProxyType proxyType;
                    // Tor takes priority, so a station flagged as both Tor and I2P is stored as
                    // TOR. Only NONE leaves the proxy flag passed below false.
                    if (station.isTor()) {
                        proxyType = ProxyType.TOR;
                    } else if (station.isI2p()) {
                        proxyType = ProxyType.I2P;
                    } else {
                        proxyType = ProxyType.NONE;
                    }
                    String streamUrl = station.getStreamUrl();
                    // For example, a station with id abc gets the stored id registry_abc.
                    String registryId = "registry_" + station.getId();
                    Integer bitrate = station.getBitrate();
                    // A missing bitrate, codec, country, country code or homepage becomes 0 or the
                    // empty string, so RadioStation never receives null for these fields.
                    int bitrateValue = bitrate != null ? bitrate.intValue() : 0;
                    String codec = station.getCodec();
                    if (codec == null) {
                        codec = "";
                    }
                    String country = station.getCountry();
                    String countryText = country == null ? "" : country;
                    String countryCode = station.getCountryCode();
                    String countryCodeText = countryCode == null ? "" : countryCode;
                    String homepage = station.getHomepage();
                    // The proxy host and port are the chosen ProxyType's defaults, and its name is
                    // stored as the proxy type text.
                    arrayList.add(new RadioStation(0L, station.getName(), streamUrl, proxyType.getDefaultHost(), proxyType.getDefaultPort(), proxyType != ProxyType.NONE, proxyType.name(), station.category(), station.getFaviconUrl(), false, System.currentTimeMillis(), false, 0L, 0, "RADIOBROWSER", registryId, 0L, 0L, bitrateValue, codec, false, "", countryText, countryCodeText, homepage == null ? "" : homepage, "HTTP", "", "", "None", true, 30, false));
                }
                // An empty result shows a short toast naming the source and returns before any
                // dialog is built.
                if (arrayList.isEmpty()) {
                    if (!context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getBoolean("toast_messages_disabled", false)) {
                        Toast.makeText(context, settingsFragment.getString(R.string.import_network_empty, name), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // Stored on the fragment so the import button's listener can read the list back
                // when it is clicked.
                settingsFragment.stationList = arrayList;
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(context);
                String title = settingsFragment.getString(R.string.import_network_title, name);
                dialogBuilder.setTitle(title);
                dialogBuilder.setMessage(settingsFragment.getString(R.string.import_network_message, new Integer(arrayList.size()), name));
                dialogBuilder.setPositiveButton(settingsFragment.getString(R.string.import_button), new SettingsDialogClickListener(settingsFragment, name));
                dialogBuilder.setNegativeButton(settingsFragment.getString(R.string.cancel), new SettingsDialogClickListener(settingsFragment, 7));
                dialogBuilder.setOnCancelListener(new SwitchRevertOnCancelListener(settingsFragment, 2));
                dialogBuilder.show();
            } else if (apiResponse instanceof ApiError) {
                if (!context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getBoolean("toast_messages_disabled", false)) {
                    Toast.makeText(context, settingsFragment.getString(R.string.import_network_failed, name), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
