/*
 * Finishes emoji loading. On success it stores the metadata, builds the processor, marks the
 * config as loaded and hands the pending init callbacks to the main handler. On failure it
 * forwards the error to the config.
 */
package app.emoji;

import prefs.AppPrefs;

import loading.LoadRunnable;

import model.ViewModelProviderStore;

import text.CardViewBackgroundDelegate;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;

public final class EmojiLoadCallback extends AppPrefs {
    public final CompatState holder;

    public EmojiLoadCallback(CompatState compatState) {
        this.holder = compatState;
    }

    @Override
    public final void onLoaded(ViewModelProviderStore metadataRepo) {
        this.holder.metadata = metadataRepo;
        // The processor is built from holder.metadata as set on the line above, so these two
        // assignments must stay in this order.
        this.holder.processor = new CardViewBackgroundDelegate(this.holder.metadata, new StationMapper(0), this.holder.config.glyphChecker);
        EmojiConfig config = this.holder.config;
        config.getClass();
        ArrayList callbacks = new ArrayList<>();
        ((ReadWriteLock) config.initLock).writeLock().lock();
        // The state change and the draining of initCallbacks happen together under the write lock.
        // The local copy lets the callbacks run later on the main handler without holding the
        // lock.
        try {
            config.loadState = 1;
            callbacks.addAll(config.initCallbacks);
            config.initCallbacks.clear();
        } finally {
            ((ReadWriteLock) config.initLock).writeLock().unlock();
        }
        config.mainHandler.post(new LoadRunnable(callbacks, config.loadState, null));
    }

    @Override
    public final void onFailed(Throwable throwable) {
        this.holder.config.onMetadataLoadFailed(throwable);
    }
}
