/*
 * Requests /genres from the registry client and parses the body as a JSON array of strings. On
 * success it stores them in genres sorted case-insensitively; an error is only logged and an empty
 * result changes nothing.
 */
package app.discovery

import android.util.Log
import org.json.JSONArray
import radio.registry.ApiEmpty
import radio.registry.ApiSuccess
import radio.registry.ApiError

internal suspend fun StationViewModel.loadGenres() {
    val response = registryRepository.client.get("/genres") { body ->
        val array = JSONArray(body)
        List(array.length()) { array.getString(it) }
    }
    when (val result = response) {
        is ApiSuccess -> genres.value = result.value.sortedBy { it.lowercase() }
        is ApiError -> Log.d("BrowseViewModel", "Failed to load registry genres: ${result.message}")
        is ApiEmpty -> {}
    }
}
