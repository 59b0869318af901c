/*
 * Holds one playlist variant: its URI and its bandwidth value.
 */
package app.controllers

data class Variant(
    val uri: String,
    val bandwidth: Long
)
