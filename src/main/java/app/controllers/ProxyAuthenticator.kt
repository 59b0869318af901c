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
     * OkHttp retries with the returned request, and null means give up. A Proxy-Authorization
     * header already on the failed request means credentials were sent and rejected, so every mode
     * returns null then instead of retrying forever.
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        var requestBuild: Request? = null
        when (mode) {
            0 -> {
                val request = response.request
                // Mode 0 matches only Digest, case-insensitively; every other type, unknown ones
                // included, silently gets Basic.
                if (request.headers["Proxy-Authorization"] == null) {
                    // Locale.ROOT keeps the match stable in locales with special case rules, where
                    // "basic" could uppercase to something other than "BASIC".
                    val upperCase = authType.uppercase(Locale.ROOT)
                    if (upperCase == "DIGEST") {
                        requestBuild = DigestAuthSupport.DigestAuthFactory.createDigestRequest(response, username, password)
                    } else {
                        val credential = Credentials.basic(username, password)
                        val builderNewBuilder = request.newBuilder()
                        // header() replaces any existing value rather than adding a second one.
                        builderNewBuilder.header("Proxy-Authorization", credential)
                        requestBuild = builderNewBuilder.build()
                    }
                }
                return requestBuild
            }
            // Modes 1, 2 and the default branch differ only in log tag and message; unknown types
            // fall back to Basic with a warning.
            1 -> {
                val request2 = response.request
                if (request2.headers["Proxy-Authorization"] != null) {
                    // Only logged; null is still returned, which ends authentication for this
                    // response.
                    Log.w("RadioService", "Recording client authentication already attempted - credentials may be incorrect")
                } else {
                    val upperCase2 = authType.uppercase(Locale.ROOT)
                    if (upperCase2 == "BASIC") {
                        val credential2 = Credentials.basic(username, password)
                        val builderNewBuilder2 = request2.newBuilder()
                        builderNewBuilder2.header("Proxy-Authorization", credential2)
                        requestBuild = builderNewBuilder2.build()
                    } else if (upperCase2 == "DIGEST") {
                        requestBuild = DigestAuthSupport.DigestAuthFactory.createDigestRequest(response, username, password)
                    } else {
                        Log.w("RadioService", "Recording client unknown auth type: " + authType + ", falling back to Basic")
                        val credential3 = Credentials.basic(username, password)
                        val builderNewBuilder3 = request2.newBuilder()
                        builderNewBuilder3.header("Proxy-Authorization", credential3)
                        requestBuild = builderNewBuilder3.build()
                    }
                }
                return requestBuild
            }
            2 -> {
                val request3 = response.request
                if (request3.headers["Proxy-Authorization"] != null) {
                    Log.w("RadioService", "Authentication already attempted - credentials may be incorrect")
                } else {
                    val upperCase3 = authType.uppercase(Locale.ROOT)
                    if (upperCase3 == "BASIC") {
                        val credential4 = Credentials.basic(username, password)
                        val builderNewBuilder4 = request3.newBuilder()
                        builderNewBuilder4.header("Proxy-Authorization", credential4)
                        requestBuild = builderNewBuilder4.build()
                    } else if (upperCase3 == "DIGEST") {
                        requestBuild = DigestAuthSupport.DigestAuthFactory.createDigestRequest(response, username, password)
                    } else {
                        Log.w("RadioService", "Unknown auth type: " + authType + ", falling back to Basic")
                        val credential5 = Credentials.basic(username, password)
                        val builderNewBuilder5 = request3.newBuilder()
                        builderNewBuilder5.header("Proxy-Authorization", credential5)
                        requestBuild = builderNewBuilder5.build()
                    }
                }
                return requestBuild
            }
            // Unlike the other modes, this comparison is case-sensitive, so "digest" or "Digest"
            // gets Basic.
            3 -> {
                val request4 = response.request
                if (request4.headers["Proxy-Authorization"] == null) {
                    if (authType == "DIGEST") {
                        requestBuild = DigestAuthSupport.DigestAuthFactory.createDigestRequest(response, username, password)
                    } else {
                        val builderNewBuilder6 = request4.newBuilder()
                        builderNewBuilder6.header("Proxy-Authorization", Credentials.basic(username, password))
                        requestBuild = builderNewBuilder6.build()
                    }
                }
                return requestBuild
            }
            else -> {
                val request5 = response.request
                if (request5.headers["Proxy-Authorization"] != null) {
                    Log.w("ProxyTest", "Authentication already attempted - credentials may be incorrect")
                } else {
                    val upperCase4 = authType.uppercase(Locale.ROOT)
                    if (upperCase4 == "BASIC") {
                        val credential7 = Credentials.basic(username, password)
                        val builderNewBuilder7 = request5.newBuilder()
                        builderNewBuilder7.header("Proxy-Authorization", credential7)
                        requestBuild = builderNewBuilder7.build()
                    } else if (upperCase4 == "DIGEST") {
                        requestBuild = DigestAuthSupport.DigestAuthFactory.createDigestRequest(response, username, password)
                    } else {
                        Log.w("ProxyTest", "Unknown auth type: " + authType + ", falling back to Basic")
                        val credential8 = Credentials.basic(username, password)
                        val builderNewBuilder8 = request5.newBuilder()
                        builderNewBuilder8.header("Proxy-Authorization", credential8)
                        requestBuild = builderNewBuilder8.build()
                    }
                }
                return requestBuild
            }
        }
    }
}
