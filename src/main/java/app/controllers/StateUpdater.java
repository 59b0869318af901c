package app.controllers;

import app.data.radio.ProxyType;

import com.opensource.i2pradio.RadioService;

/**
 * Posted from [ResolveStationCoroutine]. Applies the resolved values to the
 * service and cancels the in-flight call.
 *
 * <p>If the service is no longer running, this becomes a no-op.</p>
 */
public final class StateUpdater
        implements Runnable {
    public final RadioService service;
    public final String name;
    public final String url;
    public final int proxyPort;
    public final ProxyType proxy;
    public final String title;
    public final boolean recordingEnabled;
    public final String stationId;

     public StateUpdater(RadioService service, String name, String url, int proxyPort, ProxyType proxy, String title, boolean recordingEnabled, String stationId) {
        this.service = service;
        this.name = name;
        this.url = url;
        this.proxyPort = proxyPort;
        this.proxy = proxy;
        this.title = title;
        this.recordingEnabled = recordingEnabled;
        this.stationId = stationId;
    }

    /**
     * Runs on the service handler, so all these fields are written on that thread.
     */
    @Override
    public void run() {
        String name = this.name;
        String url = this.url;
        int proxyPort = this.proxyPort;
        ProxyType proxy = this.proxy;
        String title = this.title;
        boolean recordingEnabled = this.recordingEnabled;
        String stationId = this.stationId;

        // Skip if the service is no longer running.
        if (!service.isRunning) return;

        // Apply the resolved values
        service.currentName = name;
        service.currentUrl = url;
        service.currentPort = proxyPort;
        service.currentProxy = proxy;
        service.currentTitle = title;
        service.recordingEnabled = recordingEnabled;
        service.currentStationId = Long.parseLong(stationId);
        // pendingName is also set so that ServiceSupplier kind 2 can hand the new name out once.
        service.pendingName = name;
        // The flag is raised only after every field above is written.
        service.stationChanged.set(true);
        // Cancels the call still in progress for the previous station.
        if (service.currentCall != null) {
            service.currentCall.cancel();
        }

    }
}
