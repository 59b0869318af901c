/*
 * Turns a proxy option's text into a host and port: a proxy type's name gives that type's
 * defaults, and any other text is split at its last colon.
 */
package proxy

import app.data.radio.ProxyType

/** Reads a proxy option of the station dialog as host and port. */
class ProxyParser {
    class Proxy(val host: String, val port: Int)

    companion object {
        /**
         * A proxy type's name (any case) gives that type's default host and port; otherwise the
         * text is "host:port", and a missing or bad port reads as 0.
         */
        @JvmStatic
        fun parseToProxy(text: String): Proxy {
            // Checked before splitting, so "tor" or "TOR" yields ProxyType.TOR's default host and
            // port.
            ProxyType.entries.firstOrNull { it.name.equals(text, ignoreCase = true) }?.let {
                return Proxy(it.defaultHost, it.defaultPort)
            }
            // Splitting at the last colon means "a:b:9050" gives host "a:b" and port 9050.
            val colon = text.lastIndexOf(':')
            if (colon < 0) return Proxy(text, 0)
            return Proxy(text.substring(0, colon), text.substring(colon + 1).toIntOrNull() ?: 0)
        }
    }
}
