package app.controllers;

import com.opensource.i2pradio.RadioService;

/**
 * Reposts itself while audio is playing, updating the playback position on each run.
 */
public final class ProgressTicker
        implements Runnable {

    public final int kind;
    public final RadioService service;

    public ProgressTicker(RadioService radioService, int kind) {
        this.kind = kind;
        this.service = radioService;
    }

    /**
     * Both kinds behave the same. The ticker stops once playback stops or the player is null, so
     * it must be posted again when playback resumes.
     */
    @Override
    public void run() {
        switch (kind) {
            case 0:
                RadioService sx = this.service;
                if (sx.player != null && sx.player.isPlaying()) {
                    RadioService.updatePlaybackPosition(sx);
                    sx.handler.postDelayed(this, sx.positionUpdateInterval);
                }
                break;
            default:
                RadioService s = this.service;
                if (s.player != null && s.player.isPlaying()) {
                    RadioService.updatePlaybackPosition(s);
                    s.handler.postDelayed(this, s.positionUpdateInterval);
                }
                break;
        }
    }


}
