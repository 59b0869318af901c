package app.ui2

// Cover art state management
    data class CoverArtUpdate(val coverArtUri: String?, val stationId: Long, val timestamp: Long = System.currentTimeMillis())
