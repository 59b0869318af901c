package app.controllers;

import com.opensource.i2pradio.RadioService;

/**
 * Runs {@link RadioService#runRecording} with the captured arguments.
 */
 public final class StartTask
        implements Runnable {

     public final String name;
     public final String url;
     public final String type;
     public final boolean flagA;
     public final boolean flagB;
     public final okhttp3.Call proxy;
     public final RadioService service;
     public final String title;
     public final String stationId;
     public final boolean flagC;
     public final String extra;
     public final boolean flagD;
     public final java.io.File file;


    /**
     * Parameter names differ from field names: callmode is stored as proxy, logit as flagC,
     * denyVideo as flagD, and tempTracksFile as file.
     */
    public StartTask(String name, String url, String type, boolean flagA, boolean flagB, okhttp3.Call callmode, RadioService outerself, String title, String stationId, boolean logit, String extra, boolean denyVideo, java.io.File tempTracksFile) {
        this.name = name;
        this.url = url;
        this.type = type;
        this.flagA = flagA;
        this.flagB = flagB;
        this.proxy = callmode;
        this.service = outerself;
        this.title = title;
        this.stationId = stationId;
        this.flagC = logit;
        this.extra = extra;
        this.flagD = denyVideo;
        this.file = tempTracksFile;
    }

    @Override
    public void run() {
        // Fields are passed in constructor order to the static runRecording, which takes the
        // service explicitly. Any change to its signature must be mirrored here.
        RadioService.runRecording(this.name, this.url, this.type, this.flagA, this.flagB, this.proxy, this.service, this.title, this.stationId, this.flagC, this.extra, this.flagD, this.file);
    }
}
