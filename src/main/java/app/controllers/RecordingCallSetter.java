/*
 * A Kotlin function object that hands an in-flight okhttp call to RadioService by writing it into
 * currentCall, replacing any call stored before.
 */
package app.controllers;

import androidx.annotation.NonNull;

import com.opensource.i2pradio.RadioService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stores the given HTTP call on the service so that it can be cancelled later.
 */
public final class RecordingCallSetter implements Function1<Object, Object> {
    public final int kind;
    public final RadioService service;

    public RecordingCallSetter(RadioService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    /**
     * The argument must be an okhttp3.Call, or the cast throws ClassCastException. StateUpdater later
     * reads the stored call to cancel it.
     */
    @NonNull
    @Override
    public Object invoke(@NonNull Object call) {
        service.currentCall = (okhttp3.Call) call;
        // Kotlin callers expect Unit from a Function1 that stands in for a lambda returning Unit.
        return Unit.INSTANCE;
    }
}
