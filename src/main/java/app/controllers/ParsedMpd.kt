/*
 * Holds values parsed from a DASH manifest: timing, base URL, and one optional representation with
 * its segment template.
 */
package app.controllers

data class ParsedMpd(
    val isDynamic: Boolean, 
    val minUpdatePeriodSec: Double, 
    val mediaPresentationDurationSec: Double, 
    val availabilityStartTimeMs: Long, 
    val baseUrl: String?, 
    val representation: Representation?, 
    val segmentTemplate: SegmentTemplateInfo?
)
