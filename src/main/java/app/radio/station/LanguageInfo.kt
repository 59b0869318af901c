package app.radio.station

/**
 * Language name with the number of stations using it.
 */
data class LanguageInfo(
    val name: String,
    val stationCount: Int
)
