/*
 * Holds DASH segment template URL patterns, start number, timescale, segment duration and timeline
 * entries.
 */
package app.controllers

data class SegmentTemplateInfo(
    val initTemplate: String?, 
    val mediaTemplate: String?, 
    val startNumber: Long, 
    val timescale: Long, 
    val duration: Long, 
    val timelineEntries: ArrayList<*>
)
