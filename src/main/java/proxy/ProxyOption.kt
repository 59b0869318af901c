package proxy

/** One row of the proxy picker: Tor, I2P or a saved custom proxy (named "host:port"). */
class ProxyOption(val name: String)
