package app.radio.station

/** Resolves the Radio Browser server a request goes to. */
object ProxyClientProvider {
    /** The base address without a trailing slash, so that paths starting with '/' append cleanly. */
    fun fetch(baseUrl: String): String = baseUrl.trimEnd('/')
}
