/*
 * Click handler for the mini player; the action number chosen at construction decides the
 * response. Action 0 plays a 250 ms fade-and-lift animation on the content view. Action 1 toggles
 * playback by sending a pause or play intent to RadioService for the current station. Action 2
 * calls the view's action callback, and any other action passes the current station to the station
 * callback. A click does nothing when the needed station or callback is null.
 */
package app.ui2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;

import app.data.radio.ProxyType;

import com.opensource.i2pradio.RadioService;
import com.opensource.i2pradio.data.RadioStation;

public final class ViewClickHandler implements View.OnClickListener {
    public final int action;
    public final MiniPlayerView holder;

    public ViewClickHandler(MiniPlayerView miniPlayerView, int action) {
        this.action = action;
        this.holder = miniPlayerView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                MiniPlayerView miniPlayerView = this.holder;
                View animatedView = miniPlayerView.contentView;
                ViewPropertyAnimator viewAnimator = animatedView.animate();
                // Cancels any running property animation on the view so it does not compete with
                // the animator set.
                viewAnimator.cancel();
                // Scale goes 1.0 to 1.05 to 1.02 while alpha goes 1.0 to 0.8 to 0.0 and the view
                // moves 20 px up. Keyframes are spaced evenly over the 250 ms.
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(animatedView, "scaleX", new float[]{1.0f, 1.05f, 1.02f});
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(animatedView, "scaleY", new float[]{1.0f, 1.05f, 1.02f});
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(animatedView, "alpha", new float[]{1.0f, 0.8f, 0.0f});
                ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(animatedView, "translationY", new float[]{0.0f, -20.0f});
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(new Animator[]{scaleXAnimator, scaleYAnimator, alphaAnimator, translationAnimator});
                animatorSet.setDuration(250);
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet.addListener(new ScaleResetAnimatorListener(miniPlayerView));
                animatorSet.start();
                return;
            case 1:
                MiniPlayerView playerView = this.holder;
                RadioStation radioStation = playerView.currentStation;
                // With no current station the click is ignored.
                if (radioStation != null) {
                    kotlin.jvm.functions.Function1 playStateCallback;
                    // isPlaying is the view's own field. The pause path sends the intent and
                    // reports false through the callback, but does not change isPlaying here.
                    if (playerView.isPlaying) {
                        Intent pauseIntent = new Intent(playerView.getContext(), RadioService.class);
                        pauseIntent.setAction("com.opensource.i2pradio.PAUSE");
                        playerView.getContext().startService(pauseIntent);
                        playStateCallback = playerView.onPlayStateChanged;
                        if (playStateCallback != null) {
                            playStateCallback.invoke(Boolean.FALSE);
                            return;
                        } else {
                            return;
                        }
                    }
                    ProxyType proxyType;
                    proxyType = radioStation.getProxyTypeEnum();
                    Intent playIntent = new Intent(playerView.getContext(), RadioService.class);
                    playIntent.setAction("com.opensource.i2pradio.PLAY");
                    playIntent.putExtra("stream_url", radioStation.getStreamUrl());
                    playIntent.putExtra("station_name", radioStation.getName());
                    // When the station does not use a proxy, the host is sent as an empty string,
                    // but the stored port is still sent.
                    playIntent.putExtra("proxy_host", (radioStation.getUseProxy() ? radioStation.getProxyHost() : ""));
                    playIntent.putExtra("proxy_port", radioStation.getProxyPort());
                    // getProxyTypeEnum() must be non-null here, since name() is called on it.
                    playIntent.putExtra("proxy_type", proxyType.name());
                    playIntent.putExtra("cover_art_uri", radioStation.getCoverArtUri());
                    playIntent.putExtra("hls_hint", radioStation.getHlsHint());
                    playIntent.putExtra("codec_hint", radioStation.getCodecHint());
                    playIntent.putExtra("station_id", radioStation.getId());
                    // ContextCompat starts a foreground service where the platform supports it and
                    // a plain service on older versions. Unlike pause, this path does not invoke
                    // onPlayStateChanged.
                    ContextCompat.startForegroundService(playerView.getContext(), playIntent);
                    return;
                }
                return;
            case 2:
                // Action 2 hands the click to the view's onActionClick callback.
                kotlin.jvm.functions.Function0 actionCallback = this.holder.onActionClick;
                if (actionCallback != null) {
                    actionCallback.invoke();
                    return;
                }
                return;
            default:
                // Any action other than 0, 1 or 2 passes the current station to onStationClick.
                MiniPlayerView stationView = this.holder;
                RadioStation currentStation = stationView.currentStation;
                if (currentStation != null) {
                    kotlin.jvm.functions.Function1 stationCallback = stationView.onStationClick;
                    if (stationCallback != null) {
                        stationCallback.invoke(currentStation);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
