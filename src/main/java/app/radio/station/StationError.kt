package app.radio.station

/** A failure with an optional exception. */
data class StationError(
    val message: String,
    val exception: Exception?
) : StationResult<Nothing>() {
    /**
     * Prints as Error(...), not the data-class default StationError(...).
     */
    override fun toString(): String = "Error(message=$message, exception=$exception)"
}
