/*
 * Describes one DASH representation: id, bandwidth, MIME type, codecs and sampling rate.
 */
package app.controllers

data class Representation(
    val id: String, 
    val bandwidth: Long, 
    val mimeType: String, 
    val codecs: String, 
    val audioSamplingRate: String
)
