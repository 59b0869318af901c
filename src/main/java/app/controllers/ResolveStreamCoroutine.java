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
 * Like ResolveStationCoroutine, but it also carries genre, country, language and bitrate. It hands
 * the metadata to a StreamApplyTask instead of merging it here.
 */
public final class ResolveStreamCoroutine extends SuspendLambda
        implements Function2<Object, Object, Object> {

    public final RadioService service;
    public final String name;
    public final String url;
    public final int kind;
    public final ProxyType proxy;
    public final boolean flag;
    public final String title;
    public final String stationId;
    public final String genre;
    public final String country;
    public final String language;
    public final int bitrate;

    public ResolveStreamCoroutine(RadioService outerself, String name, String url, int kind, ProxyType proxy, boolean recordingEnabled, String title, String stationId, String genre, String country, String language, int bitrate, Continuation<Object> c) {
        super(2, c);
        this.service = outerself;
        this.name = name;
        this.url = url;
        this.kind = kind;
        this.proxy = proxy;
        this.flag = recordingEnabled;
        this.title = title;
        this.stationId = stationId;
        this.genre = genre;
        this.country = country;
        this.language = language;
        this.bitrate = bitrate;
    }

    @NonNull
    @Override
    public Continuation create(Object p, @NonNull Continuation c) {
        return new ResolveStreamCoroutine(service, name, url, kind, proxy, flag, title, stationId, genre, country, language, bitrate, c);
    }

    /**
     * Each invoke creates a new instance with the given continuation and runs it at once, with
     * Unit as the resumed value.
     */
    @Override
    public Object invoke(Object p1, Object p2) {
        return ((ResolveStreamCoroutine) create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(@NonNull Object result) {
        ResultKt.throwOnFailure(result);
        String title = this.title;
        String name = this.name;
        String url = this.url;
        int kind = this.kind;
        ProxyType proxy = this.proxy;
        boolean recordingEnabled = this.flag;
        // metadata may be null and is passed on unchecked.
        GenreSaveBlock metadata = RadioService.resolveStream(service, name, url, kind, proxy, recordingEnabled, title);

        StreamApplyTask apply = new StreamApplyTask(metadata, name, service, recordingEnabled, url, kind, proxy, stationId, genre, country, language, bitrate, title);
        // Applying the result is posted to the service handler, so service state changes on that
        // thread rather than in the coroutine.
        service.handler.post(apply);
        return Unit.INSTANCE;
    }
}
