/*
 * Mirrors one registry station as kotlinx.serialization decodes it: snake_case JSON keys map
 * through SerialName, and optional fields that are missing take the defaults declared here. The
 * getters and checks below derive their answers from those fields, letting callers ask about
 * networks without reading the raw strings.
 */
package radio.registry

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A station of the privacy-station registry (Tor and I2P stations). */
@Serializable
data class ApiStation(
    val id: String,
    val name: String,
    @SerialName("stream_url") val streamUrl: String,
    val description: String? = null,
    val genre: String? = null,
    val country: String? = null,
    @SerialName("favicon_url") val faviconUrl: String? = null,
    val bitrate: Int? = null,
    val codec: String? = null,
    val network: String = "unknown",
    @SerialName("country_code") val countryCode: String? = null,
    val homepage: String? = null,
    @SerialName("like_count") val likeCount: Int = 0,
    val url: String? = null,
    val status: String = "approved",
    @SerialName("check_count") val checkCount: Int = 0,
    @SerialName("fail_count") val failCount: Int = 0,
    @SerialName("category") val categoryName: String? = null,
    @SerialName("is_online") val online: Boolean? = null,
    @SerialName("hls") val hlsHint: Boolean? = null,
) {
    /** Set by the registry's search on the entries that match the query. */
    val matches: Boolean = true

    val uuid: String get() = id
    val iconUrl: String? get() = faviconUrl
    /**
     * A missing is_online (null) counts as offline.
     */
    val isOnline: Boolean get() = online == true

    fun isTor(): Boolean = network.equals("tor", ignoreCase = true)
    fun isI2p(): Boolean = network.equals("i2p", ignoreCase = true)
    /**
     * True for network "tor" in any case, or whenever the stream URL contains ".onion", whatever
     * the network field says; supportsI2p works the same way with ".i2p".
     */
    fun supportsTor(): Boolean = isTor() || streamUrl.contains(".onion")
    fun supportsI2p(): Boolean = isI2p() || streamUrl.contains(".i2p")
    /**
     * Falls back to genre, and then to an empty string, when category is missing.
     */
    fun category(): String = categoryName ?: genre.orEmpty()
}
