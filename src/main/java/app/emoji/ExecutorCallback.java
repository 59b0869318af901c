/*
 * Wraps a load callback so that the executor is shut down once either result arrives. The finally
 * blocks run the shutdown even when the wrapped callback throws.
 */
package app.emoji;

import prefs.AppPrefs;

import model.ViewModelProviderStore;

import java.util.concurrent.ThreadPoolExecutor;

public final class ExecutorCallback extends AppPrefs {
    public final AppPrefs delegateCallback;
    public final ThreadPoolExecutor executor;

    public ExecutorCallback(AppPrefs callback, ThreadPoolExecutor executor) {
        this.delegateCallback = callback;
        this.executor = executor;
    }

    @Override
    public final void onLoaded(ViewModelProviderStore emojiMetadataRepo) {
        try {
            this.delegateCallback.onLoaded(emojiMetadataRepo);
        } finally {
            // shutdown lets tasks already queued finish but accepts no new ones.
            this.executor.shutdown();
        }
    }

    @Override
    public final void onFailed(Throwable th) {
        try {
            this.delegateCallback.onFailed(th);
        } finally {
            this.executor.shutdown();
        }
    }
}
