/*
 * Wraps a LikeActionResult and copies its like flag into a field.
 */
package app.ui2

/** A like result as LikeStateUpdateJob reads it. */
class LookupResult(@JvmField val result: LikeActionResult) {
    @JvmField val isLiked: Boolean = result.isLiked
}
