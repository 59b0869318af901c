/*
 * Resolves a stream through RadioService.resolveStream and posts a StreamApplyTask onto the
 * service handler with the raw probe result and every captured field. All merging and state
 * changes are left to that task. Unlike the station variant, it also carries genre, country,
 * language and bitrate. It passes the captured name and recording flag unchanged instead of
 * combining them with the probe result. invoke builds a fresh instance through create, bound to
 * the given continuation, and then runs invokeSuspend.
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

public final class ResolveStreamCoroutine extends SuspendLambda
        implements Function2<Object, Object, Object> {

    public final RadioService service;
    public final String name;
    public final String url;
    public final int proxyPort;
    public final ProxyType proxy;
    public final boolean recordingEnabled;
    public final String title;
    public final String stationId;
    public final String genre;
    public final String country;
    public final String language;
    public final int bitrate;

    public ResolveStreamCoroutine(RadioService service, String name, String url, int proxyPort, ProxyType proxy, boolean recordingEnabled, String title, String stationId, String genre, String country, String language, int bitrate, Continuation<Object> continuation) {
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
        this.genre = genre;
        this.country = country;
        this.language = language;
        this.bitrate = bitrate;
    }

    @NonNull
    @Override
    public Continuation create(Object value, @NonNull Continuation continuation) {
        return new ResolveStreamCoroutine(service, name, url, proxyPort, proxy, recordingEnabled, title, stationId, genre, country, language, bitrate, continuation);
    }

    @Override
    public Object invoke(Object value, Object continuation) {
        return ((ResolveStreamCoroutine) create(value, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(@NonNull Object result) {
        // A failed resume value is rethrown here, so resolveStream is never called for it.
        ResultKt.throwOnFailure(result);
        String title = this.title;
        String name = this.name;
        String url = this.url;
        int proxyPort = this.proxyPort;
        ProxyType proxy = this.proxy;
        boolean recordingEnabled = this.recordingEnabled;
        // No null check is made on metadata here, and the task receives it exactly as returned.
        StreamProbeResult metadata = RadioService.resolveStream(service, name, url, proxyPort, proxy, recordingEnabled, title);

        // The task constructor takes metadata first and title last, an order that differs from
        // this class's fields, so check the positions when editing the arguments.
        StreamApplyTask apply = new StreamApplyTask(metadata, name, service, recordingEnabled, url, proxyPort, proxy, stationId, genre, country, language, bitrate, title);
        // Unit is returned after posting, so the result reaches the service only through the
        // posted task.
        service.handler.post(apply);
        return Unit.INSTANCE;
    }
}
