package com.opensource.i2pradio.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import app.data.radio.ProxyType

/**
 * A saved station: one row of radio_stations. The columns and their order are those that
 * RadioDatabaseOpenCallback creates and the row mappers pass positionally.
 */
@Entity(tableName = "radio_stations", indices = [Index("radioBrowserUuid")])
data class RadioStation(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val name: String,
    val streamUrl: String,
    val proxyHost: String = "",
    val proxyPort: Int = 0,
    val useProxy: Boolean = false,
    val proxyType: String = ProxyType.NONE.name,
    val genre: String = "",
    val coverArtUri: String? = null,
    val isPreset: Boolean = false,
    val addedTimestamp: Long = System.currentTimeMillis(),
    val isLiked: Boolean = false,
    val lastPlayedAt: Long = 0L,
    val displayOrder: Int = 0,
    val source: String = "USER",
    val radioBrowserUuid: String? = null,
    val lastVerified: Long = 0L,
    val cachedAt: Long = 0L,
    val bitrate: Int = 0,
    val codec: String = "",
    val hlsHint: Boolean = false,
    val codecHint: String = "",
    val country: String = "",
    val countryCode: String = "",
    val homepage: String = "",
    val customProxyProtocol: String = "HTTP",
    val proxyUsername: String = "",
    val proxyPassword: String = "",
    val proxyAuthType: String = "None",
    val proxyDnsResolution: Boolean = true,
    val proxyConnectionTimeout: Int = 30,
    val proxyBypassLocalAddresses: Boolean = false,
) {
    /** When a discovered station was stored (liked or saved): its cachedAt, which the like toasts age by. */
    val likedAt: Long get() = cachedAt

    /** The stored proxyType text as the enum; unknown text counts as no proxy. */
    fun getProxyTypeEnum(): ProxyType =
        ProxyType.entries.firstOrNull { it.name == proxyType } ?: ProxyType.NONE
}

/**
 * The row mappers read each text column as nullable; the NOT NULL columns never hold NULL, so a
 * null there is a broken row and fails here.
 */
fun RadioStation(
    id: Long, name: String?, streamUrl: String?, proxyHost: String?, proxyPort: Int, useProxy: Boolean,
    proxyType: String?, genre: String?, coverArtUri: String?, isPreset: Boolean, addedTimestamp: Long,
    isLiked: Boolean, lastPlayedAt: Long, displayOrder: Int, source: String?, radioBrowserUuid: String?,
    lastVerified: Long, cachedAt: Long, bitrate: Int, codec: String?, hlsHint: Boolean, codecHint: String?,
    country: String?, countryCode: String?, homepage: String?, customProxyProtocol: String?,
    proxyUsername: String?, proxyPassword: String?, proxyAuthType: String?, proxyDnsResolution: Boolean,
    proxyConnectionTimeout: Int, proxyBypassLocalAddresses: Boolean,
): RadioStation = RadioStation(
    id, name!!, streamUrl!!, proxyHost!!, proxyPort, useProxy, proxyType!!, genre!!, coverArtUri, isPreset,
    addedTimestamp, isLiked, lastPlayedAt, displayOrder, source!!, radioBrowserUuid, lastVerified, cachedAt,
    bitrate, codec!!, hlsHint, codecHint!!, country!!, countryCode!!, homepage!!, customProxyProtocol!!,
    proxyUsername!!, proxyPassword!!, proxyAuthType!!, proxyDnsResolution, proxyConnectionTimeout,
    proxyBypassLocalAddresses,
)
