/*
 * Fetches online Tor stations, posts the first 10 to torStationsData, and returns a pair of a
 * failure flag and an error message.
 */
package app.discovery

import radio.registry.ApiEmpty
import radio.registry.ApiSuccess
import radio.registry.ApiError

internal suspend fun StationViewModel.checkProxyStatus(): Pair<Boolean, String?> = run {
    var failed = false
    var errorMessage: String? = null
    try {
        when (val result = registryRepository.fetchTorStations(onlineOnly = true)) {
            is ApiSuccess -> torStationsData.postValue(result.value.take(10))
            is ApiError -> {
                failed = true
                errorMessage = result.message
                // The match is case-sensitive, so a message containing "Tor" or "proxy" raises
                // torWarningNeeded while "tor" or "Proxy" does not.
                if (errorMessage?.contains("Tor") == true || errorMessage?.contains("proxy") == true) {
                    torWarningNeeded = true
                }
            }
            is ApiEmpty -> {}
        }
    } catch (e: Exception) {
        // A thrown exception counts as a failure, but it never sets torWarningNeeded.
        failed = true
        errorMessage = e.message
    }
    failed to errorMessage
}
