package radio.registry

/**
 * Error response
 */
data class ApiError(
    val message: String,
    val exception: Exception? = null
) : ApiResponse<Nothing>() {
    /**
     * The printed name is Error, not ApiError, followed by the message and exception.
     */
    override fun toString(): String = "Error(message=$message, exception=$exception)"
}
