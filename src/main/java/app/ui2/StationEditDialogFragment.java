package app.ui2;

import android.app.Dialog;
import android.net.Uri;
import android.os.BaseBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import app.data.radio.RadioStationRepository;
import app.ui.MultiCallback;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.opensource.i2pradio.data.RadioStation;

/**
 * Dialog for adding or editing a station. A station_id argument switches it to edit mode.
 */
public final class StationEditDialogFragment extends i0.m_2 {
    public TextInputEditText coverArtInput;
    public View codecCustomLayout;
    public AutoCompleteTextView codecDropdown;
    public AutoCompleteTextView proxyAuthDropdown;
    public TextInputEditText proxyUsernameInput;
    public TextInputEditText proxyPasswordInput;
    public TextInputEditText proxyTimeoutInput;
    public View advancedLayout;
    public final i0.n_2 pickerLauncher = L(new f.a_2(1), new MultiCallback(14, this));
    public ImageView coverPreview;
    public Uri selectedCoverUri;
    public RadioStation station;
    public MaterialCardView coverPreviewCard;
    public MaterialButton coverClearButton;
    public RadioStationRepository repository;

    @Override
    public final Dialog T() {
        boolean torEnabled;
        // -1 means a new station. It stays -1 when there are no arguments or they lack station_id.
        long stationId = -1;

        this.repository = new RadioStationRepository(N());
        LayoutInflater inflater = j();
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
        torEnabled = N().getSharedPreferences("DeutsiaRadioPrefs", 0).getBoolean("embedded_tor_enabled", false);
        // Suggestions appear after one typed character.
        genreDropdown.setThreshold(1);
        // The last genre entry is the same string set as the default next, so the default is also
        // a selectable item.
        genreDropdown.setAdapter(new ArrayAdapter(N(), 2131492931, new String[]{n(2131820853), n(2131820854), n(2131820855), n(2131820856), n(2131820857), n(2131820858), n(2131820859), n(2131820860), n(2131820864), n(2131820865), n(2131820866), n(2131820867), n(2131820868), n(2131820869), n(2131820871), n(2131820872), n(2131820873), n(2131820874), n(2131820875), n(2131820876), n(2131820877), n(2131820878), n(2131820880), n(2131820881), n(2131820882), n(2131820883), n(2131820886), n(2131820887), n(2131820888), n(2131820889), n(2131820891), n(2131820879)}));
        // filter=false sets the text without opening the suggestion list.
        genreDropdown.setText(n(2131820879), false);
        // This same array goes to FilterItemClickListener, so its order matters. The first entry
        // is the default shown.
        String[] proxyTypes = {n(2131820757), n(2131820756), n(2131820760), n(2131820754)};
        proxyTypeDropdown.setAdapter(new ArrayAdapter(N(), 2131492931, proxyTypes));
        proxyTypeDropdown.setText(n(2131820757), false);
        this.codecCustomLayout = dialogView.findViewById(2131296426);
        this.codecDropdown = (AutoCompleteTextView) dialogView.findViewById(2131296427);
        this.proxyUsernameInput = (TextInputEditText) dialogView.findViewById(2131296786);
        this.proxyPasswordInput = (TextInputEditText) dialogView.findViewById(2131296778);
        this.proxyAuthDropdown = (AutoCompleteTextView) dialogView.findViewById(2131296773);
        this.advancedLayout = dialogView.findViewById(2131296335);
        this.proxyTimeoutInput = (TextInputEditText) dialogView.findViewById(2131296775);
        ArrayAdapter codecAdapter = new ArrayAdapter(N(), 2131492931, new String[]{n(2131820750), n(2131820751), n(2131820752), n(2131820753)});
        AutoCompleteTextView codecDropdownView = this.codecDropdown;
        if (codecDropdownView != null) {
            codecDropdownView.setAdapter(codecAdapter);
        }
        AutoCompleteTextView codecDropdownText = this.codecDropdown;
        if (codecDropdownText != null) {
            codecDropdownText.setText(n(2131820750), false);
        }
        // The first auth option uses the same string as the proxy-type default and is also the
        // default here.
        ArrayAdapter authAdapter = new ArrayAdapter(N(), 2131492931, new String[]{n(2131820757), n(2131820742), n(2131820743)});
        AutoCompleteTextView authDropdownView = this.proxyAuthDropdown;
        if (authDropdownView != null) {
            authDropdownView.setAdapter(authAdapter);
        }
        AutoCompleteTextView authDropdownText = this.proxyAuthDropdown;
        if (authDropdownText != null) {
            authDropdownText.setText(n(2131820757), false);
        }
        proxyTypeDropdown.setOnItemClickListener(new FilterItemClickListener(proxyTypes, this, proxySettingsLayout, torNoticeView, torEnabled, proxyHostInput, proxyPortInput));
        coverPickButton.setOnClickListener(new AttachmentClickListener(this, 0));
        MaterialButton clearButton = this.coverClearButton;
        if (clearButton != null) {
            clearButton.setOnClickListener(new AttachmentClickListener(this, 1));
        }
        BaseBundle arguments = this.h;
        if (arguments != null) {
            stationId = arguments.getLong("station_id", -1L);
        }
        // In edit mode, PopulateStationFormJob is started and not awaited. The dialog is returned
        // with the defaults above still in place.
        if (stationId != -1) {
            androidx.lifecycle.r_2 lifecycleScope = androidx.lifecycle.Q_2.e(this);
            Q2.e_2 coroutineContext = J2.J_2.a;
            J2.z_2.m(lifecycleScope, O2.o_2.a, new PopulateStationFormJob(this, stationId, nameInput, urlInput, genreDropdown, proxyTypeDropdown, torEnabled, torNoticeView, proxySettingsLayout, proxyHostInput, proxyPortInput, null), 2);
        }
        i1.b_2 dialogBuilder = new i1.b_2(N());
        // The title string depends only on whether a station_id was given.
        String title = n(stationId == -1 ? 2131820770 : 2131820773);
        i.b_2 params = (i.b_2) dialogBuilder.d;
        params.d = title;
        params.s = dialogView;
        // The save listener gets the same view references that the populate job fills.
        dialogBuilder.o(n(2131820686), new StationSaveListener(nameInput, urlInput, genreDropdown, proxyTypeDropdown, this, proxyHostInput, proxyPortInput));
        dialogBuilder.m(n(2131820668), null);
        return dialogBuilder.a();
    }
}
