/*
 * Reads one emoji's entry, chosen by index, out of a FlatBuffers-style metadata buffer held by the
 * shared store. getTable moves a per-thread reader from READER_CACHE onto that entry. Every
 * accessor calls getTable first and then reads fields by vtable offset, so each thread reuses one
 * reader instead of allocating one per call. A field that is absent reads as 0.
 */
package app.emoji;

import flatbuffer.Table;

import metadata.MetadataBuffer;
import metadata.MetadataTable;

import model.ViewModelProviderStore;

import java.nio.ByteBuffer;

public final class EmojiMetadata {
    public static final ThreadLocal<MetadataTable> READER_CACHE = new ThreadLocal<>();
    public volatile int cachedOffset = 0;
    public final ViewModelProviderStore data;
    public final int index;

    /**
     * Field 16 is a vector of ints whose length word sits where the field's relative offset
     * points. For example, if the int at vectorPos is 20, the length word is at vectorPos + 20.
     * The result is 0 when the field is absent.
     */
    public int getCodepointCount() {
        Table metadataTable = getTable();
        int __offset = metadataTable.__offset(16);
        int count;
        if (__offset != 0) {
            int vectorPos = __offset + metadataTable.bb_pos;
            int vectorStart = ((ByteBuffer) metadataTable.bb).getInt(vectorPos) + vectorPos;
            count = ((ByteBuffer) metadataTable.bb).getInt(vectorStart);
        } else {
            count = 0;
        }
        return count;
    }

    public EmojiMetadata(ViewModelProviderStore viewModelProviderStore, int index) {
        this.data = viewModelProviderStore;
        this.index = index;
    }

    /**
     * Elements start 4 bytes after the length word and take 4 bytes each, so position 2 is read at
     * vectorStart + 4 + 8. Callers pass a position from 0 to getCodepointCount() - 1.
     */
    public final int getCodepoint(int position) {
        Table metadataTable = this.getTable();
        int __offset = metadataTable.__offset(16);
        int codepoint;
        if (__offset != 0) {
            ByteBuffer bb = (ByteBuffer) metadataTable.bb;
            int vectorPos = __offset + metadataTable.bb_pos;
            codepoint = bb.getInt(position * 4 + (bb.getInt(vectorPos) + vectorPos + 4));
        } else {
            codepoint = 0;
        }
        return codepoint;
    }

    // Positions a per-thread table reader on this emoji's entry in the metadata list.
    public final MetadataTable getTable() {
        ThreadLocal<MetadataTable> readerCache = EmojiMetadata.READER_CACHE;
        MetadataTable metadataTable = readerCache.get();
        if (metadataTable == null) {
            metadataTable = new MetadataTable();
            readerCache.set(metadataTable);
        }
        // Field 6 of metadataList is a vector of table offsets. Each slot stores an offset
        // relative to the slot itself, so the entry's table starts at the slot position plus the
        // stored value.
        Table metadataBuffer = (MetadataBuffer) this.data.metadataList;
        int __offset = metadataBuffer.__offset(6);
        // When the list field is absent, the reader is not moved and keeps whatever position this
        // thread last gave it.
        if (__offset != 0) {
            int vectorPos = __offset + metadataBuffer.bb_pos;
            int vectorStart = ((ByteBuffer) metadataBuffer.bb).getInt(vectorPos) + vectorPos + 4;
            int entryPos = this.index * 4 + vectorStart;
            int tablePos = ((ByteBuffer) metadataBuffer.bb).getInt(entryPos) + entryPos;
            ByteBuffer bb = (ByteBuffer) metadataBuffer.bb;
            metadataTable.bb = bb;
            if (bb != null) {
                metadataTable.bb_pos = tablePos;
                // The vtable lies at tablePos minus the signed int stored at tablePos, and the
                // first short of the vtable is its size.
                int vtableStart = metadataTable.vtable_start = tablePos - bb.getInt(tablePos);
                metadataTable.vtable_size = ((ByteBuffer) metadataTable.bb).getShort(vtableStart);
            } else {
                metadataTable.bb_pos = 0;
                metadataTable.vtable_start = 0;
                metadataTable.vtable_size = 0;
            }
        }
        return metadataTable;
    }

    /**
     * Appends the int at field 4 in hex (0 when absent), then each codepoint in hex followed by a
     * space.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(", id:");
        Table metadataTable = getTable();
        int __offset = metadataTable.__offset(4);
        sb.append(Integer.toHexString(__offset != 0 ? ((ByteBuffer) metadataTable.bb).getInt(__offset + metadataTable.bb_pos) : 0));
        sb.append(", codepoints:");
        int count = getCodepointCount();
        for (int i = 0; i < count; i++) {
            sb.append(Integer.toHexString(getCodepoint(i)));
            sb.append(" ");
        }
        return sb.toString();
    }
}
