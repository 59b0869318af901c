package app.radio.station

/** Resolves the Radio Browser server a request goes to. */
object ApiBaseUrl {
    /** The base address without a trailing slash, so that paths starting with '/' append cleanly. */
    fun normalize(baseUrl: String): String = baseUrl.trimEnd('/')
}
