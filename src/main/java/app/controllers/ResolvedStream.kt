/*
 * Pairs a stream URL with a flag recording whether HLS was detected.
 */
package app.controllers

data class ResolvedStream(val url: String, val hlsDetected: Boolean)
