package app.controllers;

import androidx.annotation.NonNull;

import app.data.radio.ProxyType;

import com.opensource.i2pradio.RadioService;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine that calls RadioService.resolveStream and then posts a StateUpdater on the service handler.
 */
public final class ResolveStationCoroutine extends SuspendLambda
        implements Function2<Object, Object, Object> {

    public final RadioService service;
    public final String name;
    public final String url;
    public final int kind;
    public final ProxyType proxy;
    public final boolean flag;
    public final String title;
    public final String stationId;

    public ResolveStationCoroutine(RadioService outerself, String name, String url, int kind, ProxyType proxy, boolean recordingEnabled, String title, String stationId, Continuation<Object> c) {
        super(2, c);
        this.service = outerself;
        this.name = name;
        this.url = url;
        this.kind = kind;
        this.proxy = proxy;
        this.flag = recordingEnabled;
        this.title = title;
        this.stationId = stationId;
    }

    @NonNull
    @Override
    public Continuation create(Object p, @NonNull Continuation c) {
        return new ResolveStationCoroutine(service, name, url, kind, proxy, flag, title, stationId, c);
    }

    /**
     * invoke makes a fresh copy bound to the given continuation and runs it at once, so each
     * launch has its own state.
     */
    @Override
    public Object invoke(Object p1, Object p2) {
        return ((ResolveStationCoroutine) create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Resolves the stream, then posts a StateUpdater instead of writing service fields here, so
     * the writes happen on the handler thread.
     */
    @Override
    public Object invokeSuspend(@NonNull Object result) {
        ResultKt.throwOnFailure(result);
        String title = this.title;
        String name = this.name;
        String url = this.url;
        int kind = this.kind;
        ProxyType proxy = this.proxy;

        GenreSaveBlock metadata = RadioService.resolveStream(service, name, url, kind, proxy, flag, title);
        // A null result or a null name keeps the requested name. For example, metadata whose name
        // is null yields the original name.
        String resolvedName = (metadata != null && metadata.name != null) ? metadata.name : name;
        // Recording stays on if it was requested and is also turned on when the resolved metadata
        // enables it.
        boolean recordingEnabled = flag || (metadata != null && metadata.enabled);
        service.handler.post(new StateUpdater(service, resolvedName, url, kind, proxy, title, recordingEnabled, stationId));
        return Unit.INSTANCE;
    }

}
