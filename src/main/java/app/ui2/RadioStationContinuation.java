/*
 * Holds the suspended state of RadioBrowserClient.resolveStation: the fields keep its locals
 * between suspensions, and label records the point to resume from.
 */
package app.ui2;

import com.opensource.i2pradio.data.RadioStation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RadioStationContinuation extends ContinuationImpl {
    public Object first;
    public Object second;
    public RadioStation station;
    public String text;
    public int intState;
    public long longState;
    public Object result;
    public int label;
    public final RadioBrowserClient client;

    public RadioStationContinuation(RadioBrowserClient radioBrowserClient, Continuation coroutineContinuation) {
        super(coroutineContinuation);
        this.client = radioBrowserClient;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the top bit of label lets resolveStation tell a resumption from a fresh call and
        // continue from the state saved in these fields.
        this.label |= Integer.MIN_VALUE;
        return this.client.resolveStation(null, null, this);
    }
}
