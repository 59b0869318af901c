package app.discovery;

import android.app.Application;
import android.util.Log;

import com.opensource.i2pradio.data.RadioStation;

import java.util.ArrayList;
import java.util.Collections;

import app.common.StationAssets;
import app.radio.mapping.StationMappingsKt;

/** Loads the bundled I2P station list into the view model. */
public final class I2pStationsLoader implements Runnable {
    public final StationViewModel owner;

    public I2pStationsLoader(StationViewModel owner) {
        this.owner = owner;
    }

    /** Runs on the IO dispatcher, so every value is posted. */
    @Override
    public final void run() {
        StationViewModel owner = this.owner;
        try {
            Application application = owner.getApplication();
            Iterable<RadioStation> iterable;
            try {
                // A failed asset read is only logged; an empty list takes its place so the later
                // steps still run and publish.
                iterable = StationAssets.loadStations(application, "i2p_stations.json");
            } catch (Exception e) {
                Log.e("DefaultStations", "Failed to load I2P stations", e);
                iterable = Collections.emptyList();
            }
            ArrayList list = new ArrayList<>();
            for (RadioStation station : iterable) {
                list.add(StationMappingsKt.toRemoteStation(StationMappingsKt.toApiStation(station)));
            }
            owner.getStationsData().postValue(list);
            // No further page is offered after the bundled list, and loading ends only once
            // stationsData holds it.
            owner.getCanLoadMoreData().postValue(Boolean.FALSE);
            owner.getLoadingData().postValue(Boolean.FALSE);
        } catch (Exception e) {
            // Reached by failures outside the asset read, such as converting a station;
            // loadingData is still cleared so loading does not stay on.
            owner.getErrorMessageData().postValue("Failed to load I2P stations: " + e.getMessage());
            owner.getLoadingData().postValue(Boolean.FALSE);
        }
    }
}
