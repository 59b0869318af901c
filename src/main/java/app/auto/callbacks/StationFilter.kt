package app.auto.callbacks

import app.data.radio.ProxyType
import com.opensource.i2pradio.data.RadioStation

// Kind 0 keeps only stations without a proxy unless the flag is set; any other kind keeps only favorites when the flag is set.
class StationFilter(
    private val favoritesOnly: Boolean,
    private val kind: Int
) : (RadioStation) -> Boolean {
    override operator fun invoke(station: RadioStation): Boolean {
        return when (kind) {
            // Double negation: kind 0 rejects a proxied station only while favoritesOnly is false.
            0 -> !(!favoritesOnly && station.getProxyTypeEnum() != ProxyType.NONE)
            else -> !(favoritesOnly && !station.isLiked)
        }
    }
}
