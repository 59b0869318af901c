/*
 * Builds the retried request for an OkHttp proxy authentication challenge, adding a
 * Proxy-Authorization header with Basic credentials or handing the challenge response to
 * DigestAuthSupport for Digest. Every mode first checks whether the failed request already carried
 * that header. If it did, the mode returns null so OkHttp stops retrying instead of repeating
 * wrong credentials. The modes differ only in how authType is matched (ignoring letter case in all
 * but mode 3) and in whether, and under which tag, they log a repeated challenge or an unknown
 * type that falls back to Basic.
 */
package app.controllers

import android.util.Log
import app.security.DigestAuthSupport
import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import java.util.Locale

// Answers proxy challenges with Basic or Digest credentials; mode selects the caller's matching and logging.
class ProxyAuthenticator(val authType: String, val username: String, val password: String, val mode: Int) : Authenticator {
    /**
     * OkHttp calls this with the failed response; the request returned here is sent next, and a
     * null result ends the attempt.
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        // Stays null on every path that declines to authenticate, and each branch returns this
        // variable.
        var requestBuild: Request? = null
        when (mode) {
            0 -> {
                val request = response.request
                // Mode 0 gives up silently on a repeated challenge; any type other than DIGEST in
                // any letter case, including an empty string, gets Basic.
                if (request.headers["Proxy-Authorization"] == null) {
                    val upperCase = authType.uppercase(Locale.ROOT)
                    if (upperCase == "DIGEST") {
                        // The digest helper's result is returned unchanged.
                        requestBuild = DigestAuthSupport.DigestAuthFactory.createDigestRequest(response, username, password)
                    } else {
                        // Example: username "user" and password "pass" give the header value
                        // "Basic dXNlcjpwYXNz".
                        val credential = Credentials.basic(username, password)
                        val builder = request.newBuilder()
                        // header() replaces any existing value of the same name rather than adding
                        // a second one.
                        builder.header("Proxy-Authorization", credential)
                        requestBuild = builder.build()
                    }
                }
                return requestBuild
            }
            1 -> {
                val request = response.request
                // Mode 1 logs a repeated challenge and returns null, since the header already
                // present means these credentials were tried.
                if (request.headers["Proxy-Authorization"] != null) {
                    Log.w("RadioService", "Recording client authentication already attempted - credentials may be incorrect")
                } else {
                    val upperCase = authType.uppercase(Locale.ROOT)
                    // Upper-casing with Locale.ROOT keeps the match independent of the device
                    // locale; under a Turkish default locale, for example, "digest" would
                    // upper-case to "DİGEST" and miss.
                    if (upperCase == "BASIC") {
                        val credential = Credentials.basic(username, password)
                        val builder = request.newBuilder()
                        builder.header("Proxy-Authorization", credential)
                        requestBuild = builder.build()
                    } else if (upperCase == "DIGEST") {
                        requestBuild = DigestAuthSupport.DigestAuthFactory.createDigestRequest(response, username, password)
                    } else {
                        // Any type that is neither BASIC nor DIGEST is logged and then sent as
                        // Basic, so a typo still yields an attempt.
                        Log.w("RadioService", "Recording client unknown auth type: " + authType + ", falling back to Basic")
                        val credential = Credentials.basic(username, password)
                        val builder = request.newBuilder()
                        builder.header("Proxy-Authorization", credential)
                        requestBuild = builder.build()
                    }
                }
                return requestBuild
            }
            2 -> {
                val request = response.request
                // Mode 2 has the same logic as mode 1, with different log messages.
                if (request.headers["Proxy-Authorization"] != null) {
                    Log.w("RadioService", "Authentication already attempted - credentials may be incorrect")
                } else {
                    val upperCase = authType.uppercase(Locale.ROOT)
                    if (upperCase == "BASIC") {
                        val credential = Credentials.basic(username, password)
                        val builder = request.newBuilder()
                        builder.header("Proxy-Authorization", credential)
                        requestBuild = builder.build()
                    } else if (upperCase == "DIGEST") {
                        requestBuild = DigestAuthSupport.DigestAuthFactory.createDigestRequest(response, username, password)
                    } else {
                        Log.w("RadioService", "Unknown auth type: " + authType + ", falling back to Basic")
                        val credential = Credentials.basic(username, password)
                        val builder = request.newBuilder()
                        builder.header("Proxy-Authorization", credential)
                        requestBuild = builder.build()
                    }
                }
                return requestBuild
            }
            3 -> {
                val request = response.request
                if (request.headers["Proxy-Authorization"] == null) {
                    // This comparison is case-sensitive, unlike the other modes, so "digest" or
                    // "Digest" falls through to Basic.
                    if (authType == "DIGEST") {
                        requestBuild = DigestAuthSupport.DigestAuthFactory.createDigestRequest(response, username, password)
                    } else {
                        val builder = request.newBuilder()
                        builder.header("Proxy-Authorization", Credentials.basic(username, password))
                        requestBuild = builder.build()
                    }
                }
                return requestBuild
            }
            else -> {
                val request = response.request
                // Any mode other than 0 to 3 takes this path, which has the same logic as mode 2
                // but logs under the "ProxyTest" tag.
                if (request.headers["Proxy-Authorization"] != null) {
                    Log.w("ProxyTest", "Authentication already attempted - credentials may be incorrect")
                } else {
                    val upperCase = authType.uppercase(Locale.ROOT)
                    if (upperCase == "BASIC") {
                        val credential = Credentials.basic(username, password)
                        val builder = request.newBuilder()
                        builder.header("Proxy-Authorization", credential)
                        requestBuild = builder.build()
                    } else if (upperCase == "DIGEST") {
                        requestBuild = DigestAuthSupport.DigestAuthFactory.createDigestRequest(response, username, password)
                    } else {
                        Log.w("ProxyTest", "Unknown auth type: " + authType + ", falling back to Basic")
                        val credential = Credentials.basic(username, password)
                        val builder = request.newBuilder()
                        builder.header("Proxy-Authorization", credential)
                        requestBuild = builder.build()
                    }
                }
                return requestBuild
            }
        }
    }
}
