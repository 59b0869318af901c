/*
 * Fetches station lists through RadioRegistryClient and turns each ApiResponse into an ApiResponse
 * of a plain ApiStation list. Each method either calls fetchStations or sends a hand-built path
 * through client.get with a JSON-decoding lambda, then maps the three outcomes: success is
 * unwrapped (and, for Tor and I2P calls, filtered again by the station's own isTor or isI2p),
 * errors are returned unchanged, and ApiEmpty passes through. The only shared state is the client,
 * so the methods can be called in any order.
 */
package radio.registry

import android.content.Context
import android.util.Log
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Thin wrapper over [RadioRegistryClient] for fetching radio stations.
 *
 * Filters results client-side by network and logs failed requests.
 */
class RadioRegistryRepository(context: Context) {
    /**
     * Built once from the given Context and left public, so callers can also reach the client
     * directly.
     */
    val client = RadioRegistryClient(context)

    /**
     * Fetch stations from the registry without filtering by network.
     *
     * @param onlineOnly Only request stations that are currently online.
     * @param limit Max number of stations to return.
     */
    suspend fun fetchPrivacyStations(
        onlineOnly: Boolean,
        limit: Int
    ): ApiResponse<List<ApiStation>> {
        val response = client.fetchStations(
            onlineOnly = onlineOnly,
            limit = limit
        )
        return when (response) {
            is ApiSuccess -> {
                // No network filter is applied here, unlike the Tor and I2P methods below.
                val stations = response.value.stations
                ApiSuccess(stations)
            }
            is ApiError -> {
                Log.e("RadioRegistryRepository", "Failed to fetch privacy stations: ${response.message}")
                // The same ApiError instance goes back, so the caller still sees its original
                // message and exception.
                response
            }
            is ApiEmpty -> ApiEmpty
        }
    }

    /**
     * Fetch Tor-routed stations.
     */
    suspend fun fetchTorStations(
        onlineOnly: Boolean = false
    ): ApiResponse<List<ApiStation>> {
        // Example: onlineOnly=true yields "/stations?network=tor&online_only=true", false yields
        // "/stations?network=tor"; the leading ampersand works because network is always the first
        // query parameter.
        val onlineParam = if (onlineOnly) "&online_only=true" else ""
        val endpoint = "/stations?network=tor$onlineParam"
        
        // The lambda gets the response body as a string and decodes it into StationList.
        val response = client.get(endpoint) { body -> Json.decodeFromString<StationList>(body) }
        
        return when (response) {
            is ApiSuccess -> {
                val rawStations = response.value.stations
                // Client-side filter to guarantee privacy matches
                val proxyStations = rawStations.filter { it.isTor() }
                // An empty list after filtering is still reported as ApiSuccess, not ApiEmpty.
                ApiSuccess(proxyStations)
            }
            is ApiError -> {
                Log.e("RadioRegistryRepository", "Failed to fetch Tor stations: ${response.message}")
                response
            }
            is ApiEmpty -> ApiEmpty
        }
    }

    /**
     * Search stations by query and network ("tor", "i2p"), keeping only matching results.
     */
    suspend fun searchStations(
        query: String,
        network: String?
    ): ApiResponse<List<ApiStation>> {
        // network may be null and is passed as is; the limit of 100 goes with the request, and the
        // matches filter below can shrink the result further.
        val response = client.fetchStations(
            network = network,
            query = query,
            limit = 100
        )
        
        // Unlike the other methods, failures here are returned without being logged.
        return when (response) {
            is ApiSuccess -> {
                ApiSuccess(response.value.stations.filter { it.matches })
            }
            is ApiError -> response
            is ApiEmpty -> ApiEmpty
        }
    }

    /**
     * Fetch I2P-routed stations.
     */
    suspend fun fetchI2pStations(
        onlineOnly: Boolean = false
    ): ApiResponse<List<ApiStation>> {
        // Same query building as fetchTorStations, with network=i2p.
        val onlineParam = if (onlineOnly) "&online_only=true" else ""
        val endpoint = "/stations?network=i2p$onlineParam"
        
        val response = client.get(endpoint) { body -> Json.decodeFromString<StationList>(body) }
        
        return when (response) {
            is ApiSuccess -> {
                val rawStations = response.value.stations
                val proxyStations = rawStations.filter { it.isI2p() }
                ApiSuccess(proxyStations)
            }
            is ApiError -> {
                Log.e("RadioRegistryRepository", "Failed to fetch I2P stations: ${response.message}")
                response
            }
            is ApiEmpty -> ApiEmpty
        }
    }

    /**
     * Batch download Tor-routed stations.
     */
    suspend fun downloadTorStations(): ApiResponse<List<ApiStation>> {
        val network = "tor"
        val endpoint = "/download/all"
        
        // Example: a body of {"tor":[a,b],"i2p":[c]} decodes to [a,b], while {"i2p":[c]} has no
        // "tor" key and orEmpty makes it an empty list, still a success.
        val response = client.get(endpoint) { body ->
            Json.decodeFromString<Map<String, List<ApiStation>>>(body)[network].orEmpty()
        }
        
        return when (response) {
            is ApiSuccess -> {
                // Drops entries listed under "tor" whose own isTor check fails.
                val stations = response.value.filter { it.isTor() }
                ApiSuccess(stations)
            }
            is ApiError -> {
                Log.e("RadioRegistryRepository", "Failed to download Tor stations: ${response.message}")
                response
            }
            is ApiEmpty -> ApiEmpty
        }
    }

    /**
     * Batch download I2P-routed stations.
     */
    suspend fun downloadI2pStations(): ApiResponse<List<ApiStation>> {
        val network = "i2p"
        val endpoint = "/download/all"
        
        // The whole /download/all map is decoded, then every key except "i2p" is discarded.
        val response = client.get(endpoint) { body ->
            Json.decodeFromString<Map<String, List<ApiStation>>>(body)[network].orEmpty()
        }
        
        return when (response) {
            is ApiSuccess -> {
                // Drops entries listed under "i2p" whose own isI2p check fails.
                val stations = response.value.filter { it.isI2p() }
                ApiSuccess(stations)
            }
            is ApiError -> {
                Log.e("RadioRegistryRepository", "Failed to download I2P stations: ${response.message}")
                response
            }
            is ApiEmpty -> ApiEmpty
        }
    }
}
