package app.ui2;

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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.opensource.i2pradio.data.RadioStation;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Dialog for adding or editing a station. A station_id argument switches it to edit mode.
 */
public final class StationEditDialogFragment extends DialogFragment {
    public TextInputEditText coverArtInput;
    public View codecCustomLayout;
    public AutoCompleteTextView codecDropdown;
    public AutoCompleteTextView proxyAuthDropdown;
    public TextInputEditText proxyUsernameInput;
    public TextInputEditText proxyPasswordInput;
    public TextInputEditText proxyTimeoutInput;
    public View advancedLayout;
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
        // -1 means a new station. It stays -1 when there are no arguments or they lack station_id.
        long stationId = -1;

        this.repository = new RadioStationRepository(requireContext());
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because the view is handed to the dialog builder below.
        View dialogView = inflater.inflate(2131492912, null);
        TextInputEditText nameInput = (TextInputEditText) dialogView.findViewById(2131296687);
        TextInputEditText urlInput = (TextInputEditText) dialogView.findViewById(2131296997);
        AutoCompleteTextView genreDropdown = (AutoCompleteTextView) dialogView.findViewById(2131296537);
        AutoCompleteTextView proxyTypeDropdown = (AutoCompleteTextView) dialogView.findViewById(2131296784);
        View proxySettingsLayout = dialogView.findViewById(2131296782);
        View torNoticeView = dialogView.findViewById(2131296480);
        TextInputEditText proxyHostInput = (TextInputEditText) dialogView.findViewById(2131296776);
        TextInputEditText proxyPortInput = (TextInputEditText) dialogView.findViewById(2131296779);
        this.coverArtInput = (TextInputEditText) dialogView.findViewById(2131296419);
        MaterialButton coverPickButton = (MaterialButton) dialogView.findViewById(2131296747);
        this.coverClearButton = (MaterialButton) dialogView.findViewById(2131296395);
        this.coverPreview = (ImageView) dialogView.findViewById(2131296420);
        this.coverPreviewCard = (MaterialCardView) dialogView.findViewById(2131296421);
        // Read once. The same value goes to the proxy-type listener and the populate job, so a
        // change made while the dialog is open is not seen.
        torEnabled = requireContext().getSharedPreferences("DeutsiaRadioPrefs", 0).getBoolean("embedded_tor_enabled", false);
        // Suggestions appear after one typed character.
        genreDropdown.setThreshold(1);
        // The last genre entry is the same string set as the default next, so the default is also
        // a selectable item.
        genreDropdown.setAdapter(new ArrayAdapter(requireContext(), 2131492931, new String[]{getString(2131820853), getString(2131820854), getString(2131820855), getString(2131820856), getString(2131820857), getString(2131820858), getString(2131820859), getString(2131820860), getString(2131820864), getString(2131820865), getString(2131820866), getString(2131820867), getString(2131820868), getString(2131820869), getString(2131820871), getString(2131820872), getString(2131820873), getString(2131820874), getString(2131820875), getString(2131820876), getString(2131820877), getString(2131820878), getString(2131820880), getString(2131820881), getString(2131820882), getString(2131820883), getString(2131820886), getString(2131820887), getString(2131820888), getString(2131820889), getString(2131820891), getString(2131820879)}));
        // filter=false sets the text without opening the suggestion list.
        genreDropdown.setText(getString(2131820879), false);
        // This same array goes to FilterItemClickListener, so its order matters. The first entry
        // is the default shown.
        String[] proxyTypes = {getString(2131820757), getString(2131820756), getString(2131820760), getString(2131820754)};
        proxyTypeDropdown.setAdapter(new ArrayAdapter(requireContext(), 2131492931, proxyTypes));
        proxyTypeDropdown.setText(getString(2131820757), false);
        this.codecCustomLayout = dialogView.findViewById(2131296426);
        this.codecDropdown = (AutoCompleteTextView) dialogView.findViewById(2131296427);
        this.proxyUsernameInput = (TextInputEditText) dialogView.findViewById(2131296786);
        this.proxyPasswordInput = (TextInputEditText) dialogView.findViewById(2131296778);
        this.proxyAuthDropdown = (AutoCompleteTextView) dialogView.findViewById(2131296773);
        this.advancedLayout = dialogView.findViewById(2131296335);
        this.proxyTimeoutInput = (TextInputEditText) dialogView.findViewById(2131296775);
        ArrayAdapter codecAdapter = new ArrayAdapter(requireContext(), 2131492931, new String[]{getString(2131820750), getString(2131820751), getString(2131820752), getString(2131820753)});
        AutoCompleteTextView codecDropdownView = this.codecDropdown;
        if (codecDropdownView != null) {
            codecDropdownView.setAdapter(codecAdapter);
        }
        AutoCompleteTextView codecDropdownText = this.codecDropdown;
        if (codecDropdownText != null) {
            codecDropdownText.setText(getString(2131820750), false);
        }
        // The first auth option uses the same string as the proxy-type default and is also the
        // default here.
        ArrayAdapter authAdapter = new ArrayAdapter(requireContext(), 2131492931, new String[]{getString(2131820757), getString(2131820742), getString(2131820743)});
        AutoCompleteTextView authDropdownView = this.proxyAuthDropdown;
        if (authDropdownView != null) {
            authDropdownView.setAdapter(authAdapter);
        }
        AutoCompleteTextView authDropdownText = this.proxyAuthDropdown;
        if (authDropdownText != null) {
            authDropdownText.setText(getString(2131820757), false);
        }
        proxyTypeDropdown.setOnItemClickListener(new FilterItemClickListener(proxyTypes, this, proxySettingsLayout, torNoticeView, torEnabled, proxyHostInput, proxyPortInput));
        coverPickButton.setOnClickListener(new AttachmentClickListener(this, 0));
        MaterialButton clearButton = this.coverClearButton;
        if (clearButton != null) {
            clearButton.setOnClickListener(new AttachmentClickListener(this, 1));
        }
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            stationId = arguments.getLong("station_id", -1L);
        }
        // In edit mode, PopulateStationFormJob is started and not awaited. The dialog is returned
        // with the defaults above still in place.
        if (stationId != -1) {
            LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(this);
            CoroutineContext coroutineContext = Dispatchers.getDefault();
            BuildersKt.launch(lifecycleScope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new PopulateStationFormJob(this, stationId, nameInput, urlInput, genreDropdown, proxyTypeDropdown, torEnabled, torNoticeView, proxySettingsLayout, proxyHostInput, proxyPortInput));
        }
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(requireContext());
        // The title string depends only on whether a station_id was given.
        String title = getString(stationId == -1 ? 2131820770 : 2131820773);
        dialogBuilder.setTitle(title);
        dialogBuilder.setView(dialogView);
        // The save listener gets the same view references that the populate job fills.
        dialogBuilder.setPositiveButton(getString(2131820686), new StationSaveListener(nameInput, urlInput, genreDropdown, proxyTypeDropdown, this, proxyHostInput, proxyPortInput));
        dialogBuilder.setNegativeButton(getString(2131820668), null);
        return dialogBuilder.create();
    }
}
