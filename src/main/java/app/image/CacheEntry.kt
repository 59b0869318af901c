/*
 * Holds a resolved URL, its HLS flag and an expiry time.
 */
package app.image

data class CacheEntry(
    val resolvedUrl: String,
    val hlsDetected: Boolean,
    val expiresAt: Long
)
