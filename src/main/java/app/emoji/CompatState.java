/*
 * Shared emoji state: a config fixed at construction, plus processor and metadata fields that a
 * loader publishes later through volatile writes.
 */
package app.emoji;

import model.ViewModelProviderStore;

import text.CardViewBackgroundDelegate;

public final class CompatState {
    public volatile CardViewBackgroundDelegate processor;
    public volatile ViewModelProviderStore metadata;
    public final EmojiConfig config;

    public CompatState(EmojiConfig config) {
        this.config = config;
    }
}
