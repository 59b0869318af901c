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
    public final int kind;
    public final ProxyType proxy;
    public final String title;
    public final boolean flag;
    public final String stationId;

     public StateUpdater (RadioService outerself, String name, String url, int kind, ProxyType proxy, String title, boolean recordingEnabled, String stationId) {
        this.service = outerself;
        this.name = name;
        this.url = url;
        this.kind = kind;
        this.proxy = proxy;
        this.title = title;
        this.flag = recordingEnabled;
        this.stationId = stationId;
    }

    /**
     * Runs on the service handler, so all these fields are written on that thread.
     */
    @Override
    public void run() {
        RadioService outerself = this.service;
        String name = this.name;
        String url = this.url;
        int kind = this.kind;
        ProxyType proxy = this.proxy;
        String title = this.title;
        boolean recordingEnabled = this.flag;
        String stationId = this.stationId;

        // Skip if the service is no longer running.
        if (!outerself.isRunning) return;

        // Apply the resolved values
        outerself.currentName = name;
        outerself.currentUrl = url;
        outerself.currentKind = kind;
        outerself.currentProxy = proxy;
        outerself.currentTitle = title;
        outerself.recordingEnabled = recordingEnabled;
        outerself.currentStationId = Long.parseLong(stationId);
        // pendingName is also set so that ServiceSupplier kind 2 can hand the new name out once.
        outerself.pendingName = name;
        // The flag is raised only after every field above is written.
        outerself.stationChanged.set(true);
        // Cancels the call still in progress for the previous station.
        if (outerself.currentCall != null) {
            outerself.currentCall.cancel();
        }

    }
}
