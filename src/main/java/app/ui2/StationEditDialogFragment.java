/*
 * Dialog fragment for adding or editing a radio station. onCreateDialog inflates the form and
 * fills the genre, proxy-type, protocol and auth dropdowns with their defaults. It wires listeners
 * for choosing a proxy type, picking and clearing cover art, and the Save button. When the
 * arguments carry a station_id other than -1, a coroutine fills the form from that station;
 * otherwise the dialog opens as a new station. The public fields hold views and state that these
 * listeners and jobs reach through the fragment.
 */
package app.ui2;

import android.content.Context;
import android.app.Dialog;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import app.data.radio.RadioStationRepository;

import com.opensource.i2pradio.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.opensource.i2pradio.data.RadioStation;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class StationEditDialogFragment extends DialogFragment {
    public TextInputEditText coverArtInput;
    public View codecCustomLayout;
    public AutoCompleteTextView codecDropdown;
    public AutoCompleteTextView proxyAuthDropdown;
    public TextInputEditText proxyUsernameInput;
    public TextInputEditText proxyPasswordInput;
    public TextInputEditText proxyTimeoutInput;
    public View advancedLayout;
    /**
     * Registered in the field initializer, which meets the rule that result launchers be
     * registered before the fragment is created. GetContent yields a null Uri when the user
     * cancels, and then nothing happens. A chosen Uri starts LoadCoverArtJob on the main
     * dispatcher within the fragment's lifecycle scope, passing the application context.
     */
    public final ActivityResultLauncher<String> pickerLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> { if (uri != null) BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getMain(), CoroutineStart.DEFAULT, new LoadCoverArtJob(this, requireContext().getApplicationContext(), uri)); });
    public ImageView coverPreview;
    public Uri selectedCoverUri;
    public RadioStation station;
    public MaterialCardView coverPreviewCard;
    public MaterialButton coverClearButton;
    public RadioStationRepository repository;
    public kotlin.jvm.functions.Function0 onSaveListener;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean torEnabled;
        // -1 means no station to edit, i.e. a new station is being added.
        long stationId = -1;

        // A new repository is created each time the dialog is built, replacing any earlier one in
        // the field.
        this.repository = new RadioStationRepository(requireContext());
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent because the builder attaches the view through setView below.
        View dialogView = inflater.inflate(R.layout.dialog_add_edit_radio, null);
        TextInputEditText nameInput = (TextInputEditText) dialogView.findViewById(R.id.name_input);
        TextInputEditText urlInput = (TextInputEditText) dialogView.findViewById(R.id.url_input);
        AutoCompleteTextView genreDropdown = (AutoCompleteTextView) dialogView.findViewById(R.id.genre_dropdown);
        AutoCompleteTextView proxyTypeDropdown = (AutoCompleteTextView) dialogView.findViewById(R.id.proxy_type_dropdown);
        View proxySettingsLayout = dialogView.findViewById(R.id.proxy_settings_layout);
        View torNoticeView = dialogView.findViewById(R.id.tor_notice_view);
        TextInputEditText proxyHostInput = (TextInputEditText) dialogView.findViewById(R.id.proxy_host_input);
        TextInputEditText proxyPortInput = (TextInputEditText) dialogView.findViewById(R.id.proxy_port_input);
        this.coverArtInput = (TextInputEditText) dialogView.findViewById(R.id.cover_art_input);
        MaterialButton coverPickButton = (MaterialButton) dialogView.findViewById(R.id.pick_cover_button);
        this.coverClearButton = (MaterialButton) dialogView.findViewById(R.id.cover_clear_button);
        this.coverPreview = (ImageView) dialogView.findViewById(R.id.cover_preview);
        this.coverPreviewCard = (MaterialCardView) dialogView.findViewById(R.id.cover_preview_card);
        // Read once here. The same flag is then handed to both the proxy-type listener and the
        // populate job.
        torEnabled = requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getBoolean("embedded_tor_enabled", false);
        // A threshold of 1 shows genre suggestions after a single typed character.
        genreDropdown.setThreshold(1);
        genreDropdown.setAdapter(new ArrayAdapter(requireContext(), R.layout.item_dropdown, new String[]{getString(R.string.genre_alternative), getString(R.string.genre_ambient), getString(R.string.genre_blues), getString(R.string.genre_christian), getString(R.string.genre_classical), getString(R.string.genre_comedy), getString(R.string.genre_country), getString(R.string.genre_dance), getString(R.string.genre_edm), getString(R.string.genre_electronic), getString(R.string.genre_folk), getString(R.string.genre_funk), getString(R.string.genre_gospel), getString(R.string.genre_hip_hop), getString(R.string.genre_indie), getString(R.string.genre_jazz), getString(R.string.genre_k_pop), getString(R.string.genre_latin), getString(R.string.genre_lo_fi), getString(R.string.genre_metal), getString(R.string.genre_news), getString(R.string.genre_oldies), getString(R.string.genre_pop), getString(R.string.genre_punk), getString(R.string.genre_rnb), getString(R.string.genre_reggae), getString(R.string.genre_rock), getString(R.string.genre_soul), getString(R.string.genre_sports), getString(R.string.genre_talk), getString(R.string.genre_world), getString(R.string.genre_other)}));
        // Passing false to setText avoids filtering, so setting the default "other" genre does not
        // open the suggestion list.
        genreDropdown.setText(getString(R.string.genre_other), false);
        // The same array backs the adapter and is given to the item-click listener, so both see
        // the labels in the same order.
        String[] proxyTypes = {getString(R.string.proxy_none), getString(R.string.i2p), getString(R.string.tor), getString(R.string.proxy_custom)};
        proxyTypeDropdown.setAdapter(new ArrayAdapter(requireContext(), R.layout.item_dropdown, proxyTypes));
        proxyTypeDropdown.setText(getString(R.string.proxy_none), false);
        this.codecCustomLayout = dialogView.findViewById(R.id.codec_custom_layout);
        this.codecDropdown = (AutoCompleteTextView) dialogView.findViewById(R.id.codec_dropdown);
        this.proxyUsernameInput = (TextInputEditText) dialogView.findViewById(R.id.proxy_username_input);
        this.proxyPasswordInput = (TextInputEditText) dialogView.findViewById(R.id.proxy_password_input);
        this.proxyAuthDropdown = (AutoCompleteTextView) dialogView.findViewById(R.id.proxy_auth_dropdown);
        this.advancedLayout = dialogView.findViewById(R.id.advanced_layout);
        this.proxyTimeoutInput = (TextInputEditText) dialogView.findViewById(R.id.proxy_timeout_input);
        ArrayAdapter codecAdapter = new ArrayAdapter(requireContext(), R.layout.item_dropdown, new String[]{getString(R.string.proxy_protocol_http), getString(R.string.proxy_protocol_https), getString(R.string.proxy_protocol_socks4), getString(R.string.proxy_protocol_socks5)});
        AutoCompleteTextView codecDropdownView = this.codecDropdown;
        // The protocol and auth views are null-checked because the layout might not contain them.
        if (codecDropdownView != null) {
            codecDropdownView.setAdapter(codecAdapter);
        }
        AutoCompleteTextView codecDropdownText = this.codecDropdown;
        if (codecDropdownText != null) {
            codecDropdownText.setText(getString(R.string.proxy_protocol_http), false);
        }
        ArrayAdapter authAdapter = new ArrayAdapter(requireContext(), R.layout.item_dropdown, new String[]{getString(R.string.proxy_none), getString(R.string.proxy_auth_basic), getString(R.string.proxy_auth_digest)});
        AutoCompleteTextView authDropdownView = this.proxyAuthDropdown;
        if (authDropdownView != null) {
            authDropdownView.setAdapter(authAdapter);
        }
        AutoCompleteTextView authDropdownText = this.proxyAuthDropdown;
        if (authDropdownText != null) {
            authDropdownText.setText(getString(R.string.proxy_none), false);
        }
        // The listener receives the same proxy views, Tor flag and host and port inputs that the
        // populate job gets.
        proxyTypeDropdown.setOnItemClickListener(new FilterItemClickListener(proxyTypes, this, proxySettingsLayout, torNoticeView, torEnabled, proxyHostInput, proxyPortInput));
        // Action 0 handles picking cover art and action 1 clearing it. The clear handler is
        // attached only if that button was found.
        coverPickButton.setOnClickListener(new AttachmentClickListener(this, 0));
        MaterialButton clearButton = this.coverClearButton;
        if (clearButton != null) {
            clearButton.setOnClickListener(new AttachmentClickListener(this, 1));
        }
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            // getLong returns -1 when the key is absent, so missing arguments and a missing key
            // both mean add mode.
            stationId = arguments.getLong("station_id", -1L);
        }
        if (stationId != -1) {
            LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(this);
            CoroutineContext coroutineContext = Dispatchers.getDefault();
            // Launched in the lifecycle scope on the main dispatcher, so the job is cancelled when
            // the fragment's lifecycle is destroyed.
            BuildersKt.launch(lifecycleScope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new PopulateStationFormJob(this, stationId, nameInput, urlInput, genreDropdown, proxyTypeDropdown, torEnabled, torNoticeView, proxySettingsLayout, proxyHostInput, proxyPortInput));
        }
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(requireContext());
        // The title uses the same -1 test: add for a new station, edit otherwise.
        String title = getString(stationId == -1 ? R.string.add_station : R.string.edit_station);
        dialogBuilder.setTitle(title);
        dialogBuilder.setView(dialogView);
        // The Save listener gets the input views themselves rather than their text, so it can read
        // what the user has typed by the time Save is tapped.
        dialogBuilder.setPositiveButton(getString(R.string.save), new StationSaveListener(nameInput, urlInput, genreDropdown, proxyTypeDropdown, this, proxyHostInput, proxyPortInput));
        // A null listener means Cancel only dismisses the dialog.
        dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
        return dialogBuilder.create();
    }
}
