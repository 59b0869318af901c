/*
 * Handles a pick in one of DiscoveryFragment's list dialogs. Kind 0 is a browse menu: positions 0
 * to 4 each set the fragment's status text and switch the StationViewModel to a listing. Any other
 * kind is a menu where only position 0 acts. Both paths call beginAction before changing anything
 * and refreshState afterwards, so the fragment redraws from the new state.
 */
package app.discovery;

import android.content.DialogInterface;

import app.radio.station.FilterCategory;
import com.opensource.i2pradio.R;

/** Click on one of the fragment's list dialogs; {@code kind} tells which dialog it was. */
public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final DiscoveryFragment host;

    public DialogChoiceListener(DiscoveryFragment host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                DiscoveryFragment host = this.host;
                host.beginAction();
                if (which != 0) {
                    if (which != 1) {
                        // noStations is used only by positions 2 and 4, which clear the shown list
                        // before loading.
                        java.util.List noStations = kotlin.collections.CollectionsKt.emptyList();
                        if (which != 2) {
                            if (which != 3) {
                                // A position above 4 changes nothing, but it still passes through
                                // beginAction and refreshState.
                                if (which == 4) {
                                    host.statusText = host.getString(R.string.discovery_browse_history);
                                    StationViewModel viewModel = host.getViewModel();
                                    // History and most-clicked are set up inline: set the mode,
                                    // clear the filters, put pageOffset at 0 and empty
                                    // stationsData before loadStations(false), so the load starts
                                    // at offset 0 with an empty list on screen.
                                    viewModel.getModeData().setValue(FilterCategory.HISTORY);
                                    viewModel.clearFilterState();
                                    viewModel.pageOffset = 0;
                                    viewModel.getStationsData().setValue(noStations);
                                    viewModel.loadStations(false);
                                }
                            } else {
                                host.statusText = host.getString(R.string.discovery_browse_random);
                                // Random, most-voted and all stations each leave the reset and the
                                // load to a single view-model method.
                                host.getViewModel().showRandomStations();
                            }
                        } else {
                            host.statusText = host.getString(R.string.discovery_browse_most_clicked);
                            StationViewModel viewModel = host.getViewModel();
                            viewModel.getModeData().setValue(FilterCategory.TOP_CLICKED);
                            viewModel.clearFilterState();
                            viewModel.pageOffset = 0;
                            viewModel.getStationsData().setValue(noStations);
                            viewModel.loadStations(false);
                        }
                    } else {
                        host.statusText = host.getString(R.string.discovery_browse_most_voted);
                        host.getViewModel().showTopVoted();
                    }
                } else {
                    host.statusText = host.getString(R.string.network_all);
                    host.getViewModel().resetToAllStations();
                }
                host.refreshState();
                return;
            default:
                DiscoveryFragment host2 = this.host;
                host2.beginAction();
                // Any position other than 0 in this dialog runs only beginAction and refreshState.
                if (which == 0) {
                    host2.statusText = host2.getString(R.string.network_all);
                    host2.getViewModel().switchToAllPrivacy();
                }
                host2.refreshState();
                return;
        }
    }
}
