/*
 * Replacement span that draws a single emoji glyph from the metadata's font. getSize scales the
 * emoji's stored width by the paint's line height divided by the stored height, caches that factor
 * in ratio, and copies the paint's metrics to the caller. draw puts the store's typeface into the
 * paint, draws two chars starting at index * 2 of the store's char array, and then restores the
 * caller's typeface.
 */
package app.emoji;

import checks.Checks;

import flatbuffer.Table;

import model.ViewModelProviderStore;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

import java.nio.ByteBuffer;

public final class EmojiSpan extends ReplacementSpan {
    public final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
    public final EmojiMetadata metadata;
    public float ratio = 1.0f;

    public EmojiSpan(EmojiMetadata emojiMetadata) {
        Checks.checkNotNull(emojiMetadata, "metadata cannot be null");
        this.metadata = emojiMetadata;
    }

    @Override // android.text.style.ReplacementSpan
    public final void draw(Canvas canvas, CharSequence charSequence, int start, int end, float offsetLeft, int top, int y, int bottom, Paint paint) {
        EmojiConfig.get().getClass();
        EmojiMetadata emojiMetadata = this.metadata;
        ViewModelProviderStore viewModelProviderStore = emojiMetadata.data;
        Typeface typeface = (Typeface) viewModelProviderStore.typeface;
        // The paint belongs to the caller, so its typeface is saved here and put back after
        // drawing.
        Typeface callerTypeface = paint.getTypeface();
        paint.setTypeface(typeface);
        // Each emoji takes two chars of the array, so index 3 draws chars 6 and 7.
        canvas.drawText((char[]) viewModelProviderStore.emojiCharArray, emojiMetadata.index * 2, 2, offsetLeft, y, paint);
        paint.setTypeface(callerTypeface);
    }

    @Override // android.text.style.ReplacementSpan
    public final int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Paint.FontMetricsInt paintMetrics = this.fontMetrics;
        paint.getFontMetricsInt(paintMetrics);
        float absTop = Math.abs(paintMetrics.descent - paintMetrics.ascent) * 1.0f;
        Table table = this.metadata.getTable();
        int heightOffset = table.__offset(14);
        // Example: ascent -40 and descent 10 give a line height of 50, and a stored height (field
        // 14) of 100 makes ratio 0.5.
        this.ratio = absTop / (heightOffset != 0 ? ((ByteBuffer) table.bb).getShort(heightOffset + table.bb_pos) : (short) 0);
        Table table2 = this.metadata.getTable();
        int __offset = table2.__offset(14);
        short storedWidth = 0;
        if (__offset != 0) {
            ((ByteBuffer) table2.bb).getShort(__offset + table2.bb_pos);
        }
        Table table3 = this.metadata.getTable();
        int __offset2 = table3.__offset(12);
        if (__offset2 == 0) {
            storedWidth = 0;
        } else {
            storedWidth = ((ByteBuffer) table3.bb).getShort(__offset2 + table3.bb_pos);
        }
        // With a stored width (field 12) of 120 and ratio 0.5, the span is 60 pixels wide. The
        // cast drops any fraction.
        short width = (short) (storedWidth * this.ratio);
        // Copying the paint's own metrics means the emoji does not change the line height. The
        // caller may pass no metrics object, hence the null check.
        if (fontMetricsInt != null) {
            fontMetricsInt.ascent = paintMetrics.ascent;
            fontMetricsInt.descent = paintMetrics.descent;
            fontMetricsInt.top = paintMetrics.top;
            fontMetricsInt.bottom = paintMetrics.bottom;
        }
        return width;
    }
}
