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

    /**
     * Pause, stop and resume are posted to the service handler rather than run here; only the
     * volume change for ducking is applied directly.
     */
    @Override
    public void onAudioFocusChange(int change) {
        RadioService s = service;
        switch (change) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (s.isDucked) {
                    if (s.player != null) s.player.setVolume(1.0f);
                    s.isDucked = false;
                }
                // The resume flag is cleared before posting, so a second gain event does not queue
                // another resume.
                if (s.wasPlayingBeforePause) {
                    s.wasPlayingBeforePause = false;
                    s.handler.post(new RadioServiceTask(s, 1));
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Permanent loss clears both flags, so a later gain neither resumes playback nor
                // restores volume.
                s.wasPlayingBeforePause = false;
                s.isDucked = false;
                s.handler.post(new RadioServiceTask(s, 2));
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                s.handler.post(new RadioServiceTask(s, 3));
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (s.player != null && s.player.isPlaying()) {
                    s.player.setVolume(0.2f);
                    s.isDucked = true;
                }
                break;
        }
    }
}
