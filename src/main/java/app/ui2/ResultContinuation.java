package app.ui2;

import app.radio.station.StationRepository;

import com.opensource.i2pradio.data.RadioStation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds the suspended state of RadioBrowserClient.saveStation, including the StationRepository and
 * station it works on, so the call can continue after a suspension.
 */
public final class ResultContinuation extends ContinuationImpl {
    public Object first;
    public StationRepository repository;
    public RadioStation station;
    public String text;
    public int intState;
    public Object result;
    public int label;
    public final RadioBrowserClient client;

    public ResultContinuation(RadioBrowserClient radioBrowserClient, Continuation coroutineContinuation) {
        super(coroutineContinuation);
        this.client = radioBrowserClient;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the top bit of label lets saveStation tell a resumption from a fresh call and
        // continue from the state kept in these fields.
        this.label |= Integer.MIN_VALUE;
        return this.client.saveStation(null, null, this);
    }
}
