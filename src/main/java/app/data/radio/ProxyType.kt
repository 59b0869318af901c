/*
 * Renaming a constant breaks the names StationAssets parses and the proxyType text stored with
 * stations.
 */
package app.data.radio

/**
 * How a station's stream is reached, with the local proxy each network listens on by default. The
 * station row and the station dialog pick their labels by ordinal, in this order.
 */
enum class ProxyType(val defaultHost: String, val defaultPort: Int) {
    NONE("", 0),
    I2P("127.0.0.1", 4444),
    TOR("127.0.0.1", 9050),
    CUSTOM("", 8080),
}
