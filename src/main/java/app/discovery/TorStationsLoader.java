package app.discovery;

import android.app.Application;
import android.util.Log;

import com.opensource.i2pradio.data.RadioStation;

import java.util.ArrayList;

import app.common.StationAssets;
import app.common.ThemeColors;

/** Loads the bundled Tor station list into the view model. */
public final class TorStationsLoader extends s2.h_2 implements A2.p_2 {
    public final StationViewModel owner;

    public TorStationsLoader(StationViewModel owner, q2.c_2 completion) {
        super(2, completion);
        this.owner = owner;
    }

    @Override
    public final q2.c_2 create(Object obj, q2.c_2 completion) {
        StationViewModel owner = this.owner;
        return new TorStationsLoader(owner, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs the new loader's body at once and returns m2.m_2.a, whatever invokeSuspend
        // returned.
        TorStationsLoader loader = (TorStationsLoader) create((J2.w_2) obj, (q2.c_2) obj2);
        m2.m_2 unit = m2.m_2.a;
        loader.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        StationViewModel owner = this.owner;
        r2.a_2 suspended = r2.a_2.COROUTINE_SUSPENDED;
        k2.m_2.G($result);
        try {
            Application application = owner.getApplication();
            Iterable iterable;
            try {
                // A failed asset read is only logged; n2.q_2.c takes its place so the later steps
                // still run and publish.
                iterable = StationAssets.loadStations(application, "tor_stations.json");
            } catch (Exception e) {
                Log.e("DefaultStations", "Failed to load Tor stations", e);
                iterable = n2.q_2.c;
            }
            ArrayList list = new ArrayList<>(n2.k.N(iterable));
            for (RadioStation station : (Iterable<RadioStation>) iterable) {
                list.add(ThemeColors.toApiStation(station));
            }
            owner.countryData.h(list);
            androidx.lifecycle.D_2 canLoadMore = owner.canLoadMoreData;
            Boolean b = Boolean.FALSE;
            // No further page is offered after the bundled list, and loading ends only once
            // countryData holds it.
            canLoadMore.h(b);
            owner.loadingData.h(b);
        } catch (Exception e) {
            // Reached by failures outside the asset read, such as converting a station;
            // loadingData is still cleared so loading does not stay on.
            owner.searchTextData.h("Failed to load Tor stations: " + e.getMessage());
            Boolean b = Boolean.FALSE;
            owner.loadingData.h(b);
        }
        return m2.m_2.a;
    }
}
