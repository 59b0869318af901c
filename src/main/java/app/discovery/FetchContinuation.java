/*
 * Holds the state of a suspended StationViewModel.refreshStationStates call. invokeSuspend stores
 * the resumed result, sets the top bit of stateBits, and calls refreshStationStates again with
 * null and this object.
 */
package app.discovery;

import java.util.List;
import java.util.Set;

public final class FetchContinuation extends s2.c_2 {
    public List stations;
    public Set remaining;
    public Set seen;
    public StationViewModel viewModel;
    public Object result;
    public int stateBits;
    public final StationViewModel owner;

    public FetchContinuation(StationViewModel owner, s2.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.stateBits |= Integer.MIN_VALUE;
        StationViewModel owner = this.owner;
        return StationViewModel.refreshStationStates(owner, null, this);
    }
}
