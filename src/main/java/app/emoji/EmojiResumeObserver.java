package app.emoji;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.emoji2.text.EmojiCompatInitializer;

import polling.PollLoop;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.p_2;

public final class EmojiResumeObserver implements DefaultLifecycleObserver {
    public final p_2 lifecycle;
    public final EmojiCompatInitializer initializer;

    public EmojiResumeObserver(EmojiCompatInitializer emojiCompatInitializer, p_2 lifecycle) {
        this.initializer = emojiCompatInitializer;
        this.lifecycle = lifecycle;
    }

    // Schedules the delayed emoji load on the main looper, then stops observing.
    @Override
    public final void onResume(LifecycleOwner lifecycleOwner) {
        this.initializer.getClass();
        // From API 28 the handler comes from AsyncHandlers.create; earlier versions use a plain
        // main-looper Handler. Both post PollLoop(1) after 500 ms.
        if (Build.VERSION.SDK_INT >= 28) {
            AsyncHandlers.create(Looper.getMainLooper()).postDelayed(new PollLoop(1), 500L);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new PollLoop(1), 500L);
        }
        // Removing itself makes this one-shot, so later resumes schedule nothing.
        this.lifecycle.removeObserver(this);
    }
}
