package com.opensource.i2pradio.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A Radio Browser station the user looked at: one row of browse_history. */
@Entity(tableName = "browse_history")
data class BrowseHistory(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val radioBrowserUuid: String,
    val visitedAt: Long,
    val stationName: String,
    val streamUrl: String,
    val coverArtUri: String? = null,
    val country: String = "",
    val genre: String = "",
)
