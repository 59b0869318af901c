/*
 * Holds one parsed playlist: a master flag, its variants and segments, and its timing, sequence
 * and end fields.
 */
package app.controllers

import java.util.ArrayList

data class ParsedPlaylist(
    val isMaster: Boolean,
    val variants: ArrayList<Variant>,
    val segments: ArrayList<TimelineEntry>,
    val targetDurationSec: Double,
    val mediaSequence: Long,
    val hasEndList: Boolean,
    val initSegmentUri: String?,
)
