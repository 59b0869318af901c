package app.ui2

// Result of a like action on a station
    data class LikeActionResult(val isLiked: Boolean, val stationId: Long, val radioBrowserUuid: String, val wasAlreadySaved: Boolean, val stationAgeMillis: Long)
