package radio.registry

/**
 * Error response
 */
data class ErrorResult2(
    val message: String,
    val exception: Exception? = null
) : ApiResponse<Nothing>() {
    /**
     * The printed name is Error, not ErrorResult2, followed by the message and exception.
     */
    override fun toString(): String = "Error(message=$message, exception=$exception)"
}
