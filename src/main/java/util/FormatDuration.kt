/*
 * Builds countdown text by clamping, rounding up to whole seconds and splitting them into hours,
 * minutes and seconds.
 */
package util

import kotlin.math.max

/** Sleep-timer countdown text: mm:ss, or h:mm:ss from one hour. */
fun formatDuration(millis: Long): String {
    // Negative durations clamp to 0, giving "00:00".
    val total = max(0L, millis)
    // Partial seconds round up: 1500 ms gives 2 s, "00:02"; 3,723,000 ms gives 3723 s,
    // "1:02:03".
    val seconds = (total + 999) / 1000 // ceil
    val h = seconds / 3600
    val m = seconds % 3600 / 60
    val s = seconds % 60

    return when {
        // Hours are not padded, so 36,000 s gives "10:00:00".
        h > 0 -> "%d:%02d:%02d".format(h, m, s)
        else -> "%02d:%02d".format(m, s)
    }
}
