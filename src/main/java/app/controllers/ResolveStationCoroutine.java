/*
 * Resolves a station's stream and hands the outcome back to the service. invokeSuspend calls
 * RadioService.resolveStream with the captured station fields, merges the result with the captured
 * name and recording flag, and posts a StateUpdater carrying them onto the service handler. invoke
 * first builds a fresh instance through create, so each run uses the captured fields unchanged.
 * The service state itself changes later, when StateUpdater runs on the handler's thread.
 */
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
    public final int proxyPort;
    public final ProxyType proxy;
    public final boolean recordingEnabled;
    public final String title;
    public final String stationId;

    public ResolveStationCoroutine(RadioService service, String name, String url, int proxyPort, ProxyType proxy, boolean recordingEnabled, String title, String stationId, Continuation<Object> continuation) {
        // Arity 2 matches the two arguments of Function2's invoke.
        super(2, continuation);
        this.service = service;
        this.name = name;
        this.url = url;
        this.proxyPort = proxyPort;
        this.proxy = proxy;
        this.recordingEnabled = recordingEnabled;
        this.title = title;
        this.stationId = stationId;
    }

    @NonNull
    @Override
    public Continuation create(Object value, @NonNull Continuation continuation) {
        return new ResolveStationCoroutine(service, name, url, proxyPort, proxy, recordingEnabled, title, stationId, continuation);
    }

    @Override
    public Object invoke(Object value, Object continuation) {
        return ((ResolveStationCoroutine) create(value, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(@NonNull Object result) {
        // A failure carried by the resume value is rethrown before any resolving starts.
        ResultKt.throwOnFailure(result);
        String title = this.title;
        String name = this.name;
        String url = this.url;
        int proxyPort = this.proxyPort;
        ProxyType proxy = this.proxy;

        StreamProbeResult metadata = RadioService.resolveStream(service, name, url, proxyPort, proxy, recordingEnabled, title);
        // The probed name is used only when a result exists and has a name; a null result or a
        // null name keeps the captured one.
        String resolvedName = (metadata != null && metadata.name != null) ? metadata.name : name;
        // Recording is on if either the caller or the probe enables it, so the probe can switch it
        // on but never off. For example, a captured false with metadata.enabled true gives true.
        boolean recordingEnabled = this.recordingEnabled || (metadata != null && metadata.enabled);
        // Posting instead of applying here lets StateUpdater change the service fields on the
        // handler thread, after it checks that the service is still running. stationId is passed
        // through untouched.
        service.handler.post(new StateUpdater(service, resolvedName, url, proxyPort, proxy, title, recordingEnabled, stationId));
        return Unit.INSTANCE;
    }

}
