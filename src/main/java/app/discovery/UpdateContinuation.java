/*
 * Holds the suspended state of StationViewModel.searchStations. It has slots for the stations and
 * ratings lists, one int and five object values. invokeSuspend saves the resumed result, sets the
 * top bit of stateBits, and calls searchStations again with this object.
 */
package app.discovery;

import java.io.UnsupportedEncodingException;
import java.util.List;

public final class UpdateContinuation extends s2.c_2 {
    public int I$0;
    public Object L$0;
    public Object L$1;
    public Object L$2;
    public Object L$3;
    public Object L$4;
    public List stations;
    public List ratings;
    public Object result;
    public int stateBits;
    public final StationViewModel owner;

    public UpdateContinuation(StationViewModel owner, s2.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws UnsupportedEncodingException {
        this.result = result;
        this.stateBits |= Integer.MIN_VALUE;
        StationViewModel owner = this.owner;
        return StationViewModel.searchStations(owner, null, 0, 0, this);
    }
}
