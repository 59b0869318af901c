/*
 * Holds one station's fields, parsed from Radio Browser or mapped from other sources, plus
 * computed aliases and fallbacks for display. Empty strings stand for absent values: favicon() and
 * countryCode() turn them into null, and urlResolved() falls back to the plain url.
 */
package app.radio.station

/** A Radio Browser station as the API lists it. */
data class RemoteStation(
    @JvmField val uuid: String,
    val name: String,
    val country: String,
    val countryCode: String,
    val state: String,
    val language: String,
    val favicon: String,
    val homepage: String,
    val url: String,
    val urlResolved: String,
    val tags: String,
    val codec: String,
    val bitrate: Int,
    val lastChangeTime: String,
    val lastCheckTime: String,
    val votes: Int,
    val hls: Boolean,
    val lastCheckOk: Boolean,
    val clickCount: Int,
    val clickTrend: Int,
    val hasExtendedInfo: Boolean,
    val lat: Double?,
    val lon: Double?,
    /** The privacy network ("tor", "i2p") of a registry station; empty for Radio Browser ones. */
    val network: String = "",
) {
    /**
     * The aliases read the stored fields on each access and are not stored themselves. The data
     * class's equals and copy therefore look only at the constructor values.
     */
    val id: String get() = uuid
    val voteCount: Int get() = votes
    val hasClicks: Boolean get() = clickCount > 0
    /**
     * Any non-empty check time counts as recent, whatever its value.
     */
    val recent: Boolean get() = lastCheckTime.isNotEmpty()

    val isOnline: Boolean get() = lastCheckOk
    val location: String get() = country
    val imageUrl: String get() = favicon
    /**
     * A station whose url_resolved was empty streams from url.
     */
    val streamUrl: String get() = urlResolved()

    fun favicon(): String? = favicon.takeIf { it.isNotEmpty() }
    fun countryCode(): String? = countryCode.takeIf { it.isNotEmpty() }
    fun urlResolved(): String = urlResolved.ifEmpty { url }
    /** The first tag, capitalised; "Other" when the station has none. */
    fun genreName(): String = tags.split(',').map { it.trim() }.firstOrNull { it.isNotEmpty() }
        ?.replaceFirstChar { it.uppercase() } ?: "Other"
    /**
     * A name made only of whitespace also becomes "Unknown Station".
     */
    fun displayName(): String = name.trim().ifEmpty { "Unknown Station" }
}
