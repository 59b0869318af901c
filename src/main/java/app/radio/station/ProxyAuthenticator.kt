package app.radio.station

import android.util.Log
import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Selects the authenticator variant; only STRICT logs a repeated proxy challenge.
 */
enum class ProxyAuthMode {
    STRICT,
    RELAXED,
    ALWAYS
}

/**
 * Answers HTTP 407 proxy challenges with Basic credentials, at most once per request.
 */
class ProxyAuthenticator(
    private val username: String,
    private val password: String,
    private val mode: ProxyAuthMode
) : Authenticator {

    /**
     * Returning null makes OkHttp stop retrying and pass the 407 response to the caller. A request
     * that already carries Proxy-Authorization gets null, so wrong credentials fail after one
     * retry instead of looping.
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        return when (mode) {
            ProxyAuthMode.STRICT -> {
                // Give up if credentials were already sent with this request
                if (response.request.header("Proxy-Authorization") != null) {
                    Log.w("RadioBrowserClient",
                        "Proxy authentication already attempted - credentials may be incorrect")
                    null
                } else {
                    // Rebuilds the rejected request with Basic credentials added. header()
                    // replaces any existing value rather than adding a second one.
                    response.request.newBuilder()
                        .header("Proxy-Authorization", Credentials.basic(username, password))
                        .build()
                }
            }
            ProxyAuthMode.RELAXED -> {
                // Give up silently if credentials were already sent with this request
                if (response.request.header("Proxy-Authorization") != null) {
                    null
                } else {
                    response.request.newBuilder()
                        .header("Proxy-Authorization", Credentials.basic(username, password))
                        .build()
                }
            }
            // Same check as RELAXED: gives up without logging once credentials were sent.
            ProxyAuthMode.ALWAYS -> {
                if (response.request.header("Proxy-Authorization") != null) {
                    null
                } else {
                    response.request.newBuilder()
                        .header("Proxy-Authorization", Credentials.basic(username, password))
                        .build()
                }
            }
        }
    }
}
