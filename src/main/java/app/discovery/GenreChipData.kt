package app.discovery

/**
 * Holds a genre chip's tag string and its Int displayName value.
 */
data class GenreChipData(val tag: String, val displayName: Int)
