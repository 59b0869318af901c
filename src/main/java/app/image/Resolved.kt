/*
 * Carries a resolved URL and its HLS flag as a C_2 subtype.
 */
package app.image

import S2.C_2

data class Resolved(val url: String, val hlsDetected: Boolean) : C_2()
