package app.data.radio

/** How a station's stream is reached, with the local proxy each network listens on by default. */
enum class ProxyType(val defaultHost: String, val defaultPort: Int) {
    NONE("", 0),
    TOR("127.0.0.1", 9050),
    I2P("127.0.0.1", 4444),
    CUSTOM("", 8080),
}
