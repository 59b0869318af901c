/*
 * Holds one shimmer placeholder row: its content view, found once at construction, and a per-row
 * animator slot.
 */
package app.discovery

import adapters.ViewHolderInfo
import android.animation.ValueAnimator
import android.view.View

class ShimmerViewHolder(val adapter: ShimmerAdapter, view: View) : ViewHolderInfo(view) {

    val contentView: View = view.findViewById(R.id.shimmer_item_content_id)
    /**
     * Holds this row's animator; it starts as null.
     */
    var animator: ValueAnimator? = null
}
