/*
 * State machine that walks an emoji trie one codepoint at a time. process returns 2 while the
 * sequence still follows a trie path or is extended by U+FE0F. It returns 3 when a sequence ending
 * at a node with metadata has just ended, and then lastMatch holds that node. In every other case
 * it returns 1. On results 1 and 3 it resets to the root.
 */
package app.emoji;

import flatbuffer.Table;

import android.util.SparseArray;

import java.nio.ByteBuffer;

public final class EmojiProcessor {
    public final EmojiTrieNode rootNode;
    public EmojiTrieNode currentNode;
    /**
     * 1 means idle at the root, and 2 means inside a match.
     */
    public int state = 1;
    public int matchDepth;
    public int lastCodepoint;
    public EmojiTrieNode lastMatch;

    public EmojiProcessor(EmojiTrieNode emojiTrie) {
        this.rootNode = emojiTrie;
        this.currentNode = emojiTrie;
    }

    public final int process(int codepoint) {
        SparseArray children = this.currentNode.children;
        EmojiTrieNode node;
        if (children == null) {
            node = null;
        } else {
            node = (EmojiTrieNode) children.get(codepoint);
        }
        int result = 1;
        // While idle, a matching child starts a match at depth 1, and any other codepoint leaves
        // the processor idle.
        if (this.state != 2) {
            if (node == null) {
                reset();
            } else {
                this.state = 2;
                this.currentNode = node;
                this.matchDepth = 1;
                result = 2;
            }
        } else if (node != null) {
            this.currentNode = node;
            this.matchDepth++;
            result = 2;
        } else if (codepoint == 65038) {
            // U+FE0E, text presentation selector
            reset();
        } else if (codepoint != 65039) {
            // A codepoint with no child ends the match. The match counts only if the node carries
            // metadata, and a match of a single codepoint also needs isEmojiBase.
            if (this.currentNode.metadata == null) {
                reset();
            } else if (this.matchDepth == 1) {
                if (!isEmojiBase()) {
                    reset();
                } else {
                    this.lastMatch = this.currentNode;
                    reset();
                    result = 3;
                }
            } else {
                this.lastMatch = this.currentNode;
                reset();
                result = 3;
            }
        } else {
            // U+FE0F, emoji presentation selector
            result = 2;
        }
        // This is recorded after the checks, so isEmojiBase sees the codepoint before the one that
        // ended the match, such as U+FE0F following a base.
        this.lastCodepoint = codepoint;
        return result;
    }

    public final void reset() {
        this.state = 1;
        this.currentNode = this.rootNode;
        this.matchDepth = 0;
    }

    /**
     * True when the node's metadata has a nonzero byte at field 6, or when the previous codepoint
     * was U+FE0F.
     */
    public final boolean isEmojiBase() {
        Table metadataTable = this.currentNode.metadata.getTable();
        int __offset = metadataTable.__offset(6);
        if (__offset != 0 && ((ByteBuffer) metadataTable.bb).get(__offset + metadataTable.bb_pos) != 0) {
            return true;
        }
        return this.lastCodepoint == 65039;
    }
}
