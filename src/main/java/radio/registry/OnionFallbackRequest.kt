package radio.registry

import android.util.Log

/**
 * Runs the request with the client's preferred transport, falling back to the
 * clearnet URL over Tor when the onion service fails.
 */
internal suspend fun <T> onionFallbackRequest(
    client: RadioRegistryClient,
    path: String,
    block: (String) -> T,
): ApiResponse<T> {
    // Any exception from the onion attempt, including from selectClient, lands in the catch below,
    // which retries clearnet only if Tor is available. A cancellation is rethrown there instead.
    return try {
        // Try onion service first
        val (onionClient, onionBaseUrl) = client.selectClient(useClearnet = false)
        // A null client means no permitted transport exists, so return at once with no fallback.
        if (onionClient == null) {
            Log.e("RadioRegistryClient", "API request blocked: proxy required but not available")
            return ApiError("Request blocked: Tor/proxy not connected. Enable Tor or disable Force Tor mode.", null)
        }
        // A non-null result ends the call; null moves on to the fallback check.
        client.requestOnce(onionClient, onionBaseUrl, path, block)?.let { return it }

        // If onion failed and we're using the onion URL, try clearnet over Tor
        if (onionBaseUrl == "http://radio-registry-onion.example" && client.isTorAvailable()) {
            Log.w("RadioRegistryClient", "Onion service request failed, falling back to clearnet URL over Tor")

            val (clearnetClient, clearnetBaseUrl) = client.selectClient(useClearnet = true)
            if (clearnetClient != null) {
                client.requestOnce(clearnetClient, clearnetBaseUrl, path, block)
                    ?.let { return it }
            }

            return ApiError("Both onion service and clearnet-over-Tor failed for Radio Registry API", null)
        }

        ApiError("API request failed", null)
    } catch (e: Exception) {
        if (e is kotlinx.coroutines.CancellationException) throw e
        // If onion service threw an exception, try clearnet over Tor
        if (client.isTorAvailable()) {
            Log.w("RadioRegistryClient", "Onion service request threw exception (${e.message}), falling back to clearnet URL over Tor")
            // The inner catch keeps a fallback failure from escaping; the returned error carries
            // the first exception, not fallbackError.
            try {
                val (clearnetClient, clearnetBaseUrl) = client.selectClient(useClearnet = true)
                if (clearnetClient != null) {
                    client.requestOnce(clearnetClient, clearnetBaseUrl, path, block)
                        ?.let { return it }
                }
            } catch (fallbackError: Exception) {
                if (fallbackError is kotlinx.coroutines.CancellationException) throw fallbackError
                Log.e("RadioRegistryClient", "Clearnet-over-Tor fallback also failed: ${fallbackError.message}")
            }
            ApiError("Both onion service and clearnet-over-Tor failed: ${e.message}", e)
        } else {
            Log.e("RadioRegistryClient", "API request failed: ${e.message}")
            ApiError(e.message ?: "Unknown error", e)
        }
    }
}
