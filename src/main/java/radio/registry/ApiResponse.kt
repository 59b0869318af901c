/*
 * Callers branch on the three subclasses; ApiEmpty and ApiError carry Nothing, so they fit any
 * ApiResponse<T>.
 */
package radio.registry

/** Outcome of a registry request: [ApiSuccess], [ApiError] or [ApiEmpty]. */
sealed class ApiResponse<out T>

data class ApiSuccess<out T>(val value: T) : ApiResponse<T>()

object ApiEmpty : ApiResponse<Nothing>()
