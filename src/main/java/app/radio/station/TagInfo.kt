package app.radio.station

/**
 * Tag name with the number of stations carrying it.
 */
data class TagInfo(
    val name: String,
    val stationCount: Int
)
