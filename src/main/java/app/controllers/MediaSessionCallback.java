package app.controllers;

import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.opensource.i2pradio.RadioService;

/**
 * Handles media button / session callbacks (lock-screen & Bluetooth controls).
 */
public final class MediaSessionCallback extends MediaSessionCompat.Callback {

    public final RadioService service;

    public MediaSessionCallback(RadioService service) {
        this.service = service;
    }

    /**
     * Starts the player directly, then reports the playing state even when there is no player.
     */
    @Override
    public void onPlay() {
        if (service.player != null) service.player.play();
        service.updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
    }

    @Override
    public void onPause() {
        service.pausePlayback();
    }

    /**
     * Stop goes through an intent instead of a direct call, so it takes the same path as the STOP
     * action.
     */
    @Override
    public void onStop() {
        // Ask the service to stop itself through its STOP action.
        Intent stopIntent = new Intent(service, RadioService.class);
        stopIntent.setAction("com.opensource.i2pradio.STOP");
        service.startService(stopIntent);
    }

    @Override
    public void onSkipToNext() {
        // Next and previous move through stations by +1 and -1.
        service.skipStation(1);
    }

    @Override
    public void onSkipToPrevious() {
        service.skipStation(-1);
    }
}
