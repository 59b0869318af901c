/*
 * Zero-fills the given array in place; its length is unchanged.
 */
package util

/** Overwrites key material and other secrets in memory once they are no longer needed. */
object ByteWiper {
    @JvmStatic
    fun wipe(bytes: ByteArray) {
        bytes.fill(0)
    }
}
