/*
 * Reacts to audio focus changes for the shared RadioService. Volume ducking and unducking happen
 * in place on the calling thread. Resume, stop and pause are posted as RadioServiceTask runs on
 * the service handler. The listener reads and writes the service's isDucked and
 * wasPlayingBeforePause flags, so a focus gain resumes only when wasPlayingBeforePause is set.
 */
package app.controllers;

import android.media.AudioManager;

import com.opensource.i2pradio.RadioService;

/** Audio focus listener that triggers state updates via the handler for thread safety. */
public final class AudioFocusListener
        implements AudioManager.OnAudioFocusChangeListener {

    public final RadioService service;

    public AudioFocusListener(RadioService service) {
        this.service = service;
    }

    @Override
    public void onAudioFocusChange(int change) {
        switch (change) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Full volume is restored only if an earlier can-duck loss lowered it, and
                // isDucked is cleared even when there is no player.
                if (service.isDucked) {
                    if (service.player != null) service.player.setVolume(1.0f);
                    service.isDucked = false;
                }
                if (service.wasPlayingBeforePause) {
                    // The flag is cleared before posting, so a repeated gain does not post the
                    // resume task twice.
                    service.wasPlayingBeforePause = false;
                    service.handler.post(new RadioServiceTask(service, 1));
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // A permanent loss clears both flags, so a later gain neither restores volume nor
                // resumes playback.
                service.wasPlayingBeforePause = false;
                service.isDucked = false;
                service.handler.post(new RadioServiceTask(service, 2));
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                service.handler.post(new RadioServiceTask(service, 3));
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // The volume drops to 20% only while something is playing; otherwise isDucked
                // stays false and a later gain leaves the volume alone.
                if (service.player != null && service.player.isPlaying()) {
                    service.player.setVolume(0.2f);
                    service.isDucked = true;
                }
                break;
        }
    }
}
