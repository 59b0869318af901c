/*
 * Runs one API query with retries. Each pass gets the proxy client, builds a GET from the
 * normalized base URL plus the query, and passes a non-empty body to the parser. HTTP errors,
 * empty bodies and exceptions set lastError, back off and loop again. A missing proxy client ends
 * the search at once with an error.
 */
package app.radio.station

import android.util.Log
import okhttp3.Request

/**
 * Fetches and parses stations from the API, retrying on failure.
 */
internal class StationSearchJob(
    private val attemptLimit: Int,
    private val api: RadioApiClient,
    private val query: String
) {

    suspend fun search(): StationResult<List<RemoteStation>> {
        var attempt = 0
        var lastError: Exception? = null

        // attempt runs from 0 to attemptLimit, so attemptLimit = 2 allows up to three requests;
        // backoff is skipped after the last one.
        while (attempt <= attemptLimit) {
            try {
                val client = api.proxyClient()
                    ?: run {
                        Log.e("RadioBrowserClient", "API request blocked: proxy required but not available")
                        // Returns without retrying, since no request can be sent without a proxy
                        // client.
                        return StationError("Request blocked: Tor/proxy not connected. Enable Tor or disable Force Tor mode.", null)
                    }

                val base = ApiBaseUrl.normalize(api.baseUrl)
                val url = base + query
                val request = Request.Builder()
                    .url(url)
                    .header("User-Agent", "StreamApp/1.0 (Android; +https://app.example)")
                    .header("Accept", "application/json")
                    .get()
                    .build()
                val rawResponse = client.newCall(request).execute()

                if (!rawResponse.isSuccessful) {
                    Log.w("RadioBrowserClient", "API request failed with code: ${rawResponse.code}")
                    // The failed response is closed before retrying so its connection is released.
                    rawResponse.close()
                    lastError = Exception("HTTP ${rawResponse.code}")
                    if (attempt < attemptLimit) api.backoff()
                    attempt++
                    continue
                }

                // string() reads the whole body before the response is closed on the next line.
                val body = rawResponse.body?.string()
                rawResponse.close()

                if (body.isNullOrEmpty()) {
                    Log.w("RadioBrowserClient", "Empty response body")
                    lastError = Exception("Empty response")
                    if (attempt < attemptLimit) api.backoff()
                    attempt++
                    continue
                }

                return StationsSuccess(api.parseStations(body))
            } catch (e: Exception) {
                // Rethrown so coroutine cancellation stops the loop instead of counting as a
                // failed attempt.
                if (e is kotlinx.coroutines.CancellationException) throw e
                Log.e("RadioBrowserClient", "API request failed (attempt ${attempt + 1}): ${e.message}")
                lastError = e
                if (attempt < attemptLimit) api.backoff()
                attempt++
            }
        }

        // Falls back to a generic message when lastError or its message is null.
        return StationError(lastError?.message ?: "Unknown error", lastError)
    }
}
