/*
 * Holds one timeline entry: an optional start time, a duration and a repeat count.
 */
package app.controllers

data class TimelineEntry(
    val time: Long?,
    val duration: Long,
    val repeatCount: Int,
)
