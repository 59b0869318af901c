/*
 * Builds a retried request with a Digest Proxy-Authorization header from a proxy's 407 response.
 * The first Digest challenge is parsed into parameters with lowercase keys, and HA1 and HA2 are
 * hashed. The final response hash depends on whether the proxy offers qop "auth".
 */
package app.security

import okhttp3.Request
import okhttp3.Response
import java.security.MessageDigest
import java.security.SecureRandom

/** HTTP Digest (RFC 7616, MD5, qop "auth" or none) answers to a proxy's 407 challenge. */
object DigestAuthSupport {
    object DigestAuthFactory {
        /** The failed request again with "Proxy-Authorization: Digest ...", or null without a Digest challenge. */
        fun createDigestRequest(response: Response, username: String, password: String): Request? {
            val challenge = response.headers("Proxy-Authenticate").firstOrNull { it.trim().startsWith("Digest", ignoreCase = true) }
                ?: return null
            // substring(6) skips the word "Digest". Quoted values come from group 3 without their
            // quotes, bare values from group 2. For example, realm="proxy", qop=auth gives realm
            // to proxy and qop to auth.
            val params = Regex("(\\w+)=(\"([^\"]*)\"|[^,\\s]+)").findAll(challenge.trim().substring(6))
                .associate { it.groupValues[1].lowercase() to (it.groups[3]?.value ?: it.groupValues[2]) }
            val realm = params["realm"] ?: return null
            val nonce = params["nonce"] ?: return null
            val request = response.request
            // For CONNECT the uri is host:port, for example example.org:443. Other methods use the
            // full URL.
            val uri = if (request.method == "CONNECT") "${request.url.host}:${request.url.port}" else request.url.toString()
            val ha1 = md5("$username:$realm:$password")
            val ha2 = md5("${request.method}:$uri")
            // Only the "auth" option is taken. A challenge that offers only auth-int falls back to
            // the form without qop.
            val qop = params["qop"]?.split(',')?.map { it.trim() }?.firstOrNull { it == "auth" }
            val header = StringBuilder("Digest username=\"$username\", realm=\"$realm\", nonce=\"$nonce\", uri=\"$uri\"")
            if (qop != null) {
                // Eight random bytes give a client nonce of 16 hex digits, new on each call.
                val cnonce = ByteArray(8).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
                val nc = "00000001"
                header.append(", qop=$qop, nc=$nc, cnonce=\"$cnonce\", response=\"${md5("$ha1:$nonce:$nc:$cnonce:$qop:$ha2")}\"")
            } else {
                header.append(", response=\"${md5("$ha1:$nonce:$ha2")}\"")
            }
            // opaque is sent back unchanged when the proxy provided it.
            params["opaque"]?.let { header.append(", opaque=\"$it\"") }
            header.append(", algorithm=MD5")
            return request.newBuilder().header("Proxy-Authorization", header.toString()).build()
        }

        private fun md5(s: String) =
            MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
