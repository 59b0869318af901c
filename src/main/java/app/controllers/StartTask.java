/*
 * Captures every argument for RadioService.runRecording and forwards them in the same order when
 * run, so the recording work starts on whichever thread or executor runs this task.
 */
package app.controllers;

import com.opensource.i2pradio.RadioService;

/**
 * Runs {@link RadioService#runRecording} with the captured arguments.
 */
 public final class StartTask
        implements Runnable {

     public final String name;
     public final String url;
     public final String proxyType;
     public final boolean hlsHint;
     public final boolean flagB;
     public final okhttp3.Call call;
     public final RadioService service;
     public final String title;
     public final String stationId;
     public final boolean flagC;
     public final String codecHint;
     public final boolean flagD;
     public final java.io.File file;


    /**
     * flagB, flagC and flagD are passed on to runRecording as they are.
     */
    public StartTask(String name, String url, String proxyType, boolean hlsHint, boolean flagB, okhttp3.Call call, RadioService service, String title, String stationId, boolean flagC, String codecHint, boolean flagD, java.io.File file) {
        // All thirteen values are stored as given, with no null or range checks, so any validation
        // is left to runRecording.
        this.name = name;
        this.url = url;
        this.proxyType = proxyType;
        this.hlsHint = hlsHint;
        this.flagB = flagB;
        this.call = call;
        this.service = service;
        this.title = title;
        this.stationId = stationId;
        this.flagC = flagC;
        this.codecHint = codecHint;
        this.flagD = flagD;
        this.file = file;
    }

    @Override
    public void run() {
        // The service is passed as an ordinary argument between call and title, matching the
        // constructor order. Adding or reordering a parameter means changing the fields, the
        // constructor and this call together.
        RadioService.runRecording(this.name, this.url, this.proxyType, this.hlsHint, this.flagB, this.call, this.service, this.title, this.stationId, this.flagC, this.codecHint, this.flagD, this.file);
    }
}
