package app.radio.station

import android.util.Log

public suspend fun StationRepository.loadBrowseHistory(): StationResult {
        return try {
            val historyItems = dao.loadBrowseHistory()
            // History rows hold only a few fields, so the remaining request values are empty
            // strings, zeros and false; country fills two positions and a missing language becomes
            // empty.
            val stations =
                historyItems.map { history ->
                    StationRequest(
                        history.uuid,
                        history.name,
                        history.country,
                        history.country,
                        "",
                        history.language ?: "",
                        history.favicon,
                        history.homepage,
                        "",
                        "",
                        "",
                        "",
                        0,
                        "",
                        "",
                        0,
                        false,
                        true,
                        0,
                        0,
                        false,
                        null,
                        null,
                    )
                }
            StationsSuccess(stations)
        } catch (e: Exception) {
            Log.e("RadioBrowserRepository", "Error fetching browse history", e)
            // Failures return as a StationError carrying the exception message.
            StationError("Failed to load browse history: ${e.message}", null)
        }
}
