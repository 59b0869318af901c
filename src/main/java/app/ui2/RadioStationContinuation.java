package app.ui2;

import com.opensource.i2pradio.data.RadioStation;

import s2.c_2;

public final class RadioStationContinuation extends c_2 {
    public Object first;
    public Object second;
    public RadioStation station;
    public String text;
    public int intState;
    public long longState;
    public Object result;
    public int label;
    public final RadioBrowserClient client;

    public RadioStationContinuation(RadioBrowserClient radioBrowserClient, c_2 coroutineContinuation) {
        super(coroutineContinuation);
        this.client = radioBrowserClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks this call as a resumption, so resolveStation
        // continues from the state held in these fields.
        this.label |= Integer.MIN_VALUE;
        return this.client.resolveStation(null, null, this);
    }
}
