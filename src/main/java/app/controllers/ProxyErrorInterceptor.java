/*
 * OkHttp interceptor that passes each request down the chain unchanged and returns its response.
 * On any exception it logs the error, adds a one-line hint chosen by exception type, and rethrows
 * the same exception. The proxy host and port given at construction appear only in those hints,
 * and the settings and proxy type do not change the response.
 */
package app.controllers;

import android.util.Log;

import app.data.radio.ProxyType;

import java.io.EOFException;
import java.net.Proxy;
import java.util.Objects;

public final class ProxyErrorInterceptor implements okhttp3.Interceptor {

    public final ProxyType settings;
    public final Proxy.Type proxyType;
    public final String proxyHost;
    public final int proxyPort;

    public ProxyErrorInterceptor(ProxyType settings, Proxy.Type proxyType, String proxyHost, int proxyPort) {
        this.settings = settings;
        this.proxyType = proxyType;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    @Override
    public okhttp3.Response intercept(okhttp3.Interceptor.Chain chain)
            throws java.io.IOException {
        okhttp3.Request request = chain.request();
        String requestUrl = request.url().toString();
        settings.name();
        Objects.toString(proxyType);
        // Any failure from proceed, including the IOExceptions raised for an unreachable or slow
        // proxy, lands in the catch below.
        try {
            System.currentTimeMillis();
            okhttp3.Response response =
                    chain.proceed(request);
            System.currentTimeMillis();
            // handshake is null for non-TLS responses, so the TLS version is read only for HTTPS.
            okhttp3.Handshake handshake = response.handshake();
            if (handshake != null) {
                String tlsInfo = "TLS " + handshake.tlsVersion();
            }
            Objects.toString(response.headers());
            return response;
        } catch (Exception e) {
            // Log detailed error for debugging
            Log.e("RadioService", "PROXY CONNECTION ERROR: " + e.getClass().getSimpleName() + ": " + e.getMessage(), e);
            // The types are checked in order, so only the first match adds a hint. Any other
            // exception type gets only the general log line above.
            if (e instanceof java.net.ConnectException) {
                Log.e("RadioService", "└─ Proxy not reachable - check if proxy is running on " + proxyHost + ":" + proxyPort);
            } else if (e instanceof java.net.SocketTimeoutException) {
                Log.e("RadioService", "└─ Proxy connection timeout - proxy may be slow or unresponsive");
            } else if (e instanceof java.net.UnknownHostException) {
                Log.e("RadioService", "└─ Cannot resolve proxy host '" + proxyHost + "'");
            } else if (e instanceof javax.net.ssl.SSLException) {
                Log.e("RadioService", "└─ SSL/TLS error - check proxy protocol settings");
            } else if (e instanceof EOFException) {
                Log.e("RadioService", "└─ Proxy closed connection unexpectedly");
            }
            // Rethrowing keeps the failure visible to the caller, and the interceptor never
            // substitutes its own response.
            throw e;
        }
    }
}
