/*
 * Keeps the service's playback position current. It calls updatePlaybackPosition and reposts
 * itself on the service handler every positionUpdateInterval milliseconds while the player is
 * playing.
 */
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

    @Override
    public void run() {
        // Both branches do the same thing, so kind does not change the behaviour.
        switch (kind) {
            case 0:
                // Once the player is null or stopped, the ticker stops reposting and must be
                // posted again to resume updates.
                if (service.player != null && service.player.isPlaying()) {
                    RadioService.updatePlaybackPosition(service);
                    service.handler.postDelayed(this, service.positionUpdateInterval);
                }
                break;
            default:
                if (service.player != null && service.player.isPlaying()) {
                    RadioService.updatePlaybackPosition(service);
                    service.handler.postDelayed(this, service.positionUpdateInterval);
                }
                break;
        }
    }


}
