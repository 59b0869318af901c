/*
 * A RecyclerView whose measured height is capped at maxHeightPx when that value is positive;
 * otherwise the parent's height spec passes through unchanged.
 */
package com.opensource.i2pradio.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MaxHeightRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : RecyclerView(context, attrs, 0) {

    /**
     * Pixels; the new value takes effect at the next measure pass.
     */
    var maxHeightPx: Int = 0

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // A positive cap replaces the parent spec with AT_MOST, so with 400 an exact 200 from the
        // parent becomes an AT_MOST 400.
        val cappedHeightSpec = if (maxHeightPx > 0) {
            View.MeasureSpec.makeMeasureSpec(maxHeightPx, View.MeasureSpec.AT_MOST)
        } else {
            heightSpec
        }
        super.onMeasure(widthSpec, cappedHeightSpec)
    }

}
