/*
 * Checks the proxy authenticator in every ProxyAuthMode. A first 407 challenge must yield a retry
 * request carrying a Basic Proxy-Authorization header. A 407 answering that retry must yield null,
 * so credentials are sent only once per request.
 */
package app.radio.station

import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProxyAuthenticatorTest {
    /**
     * Builds a bare 407 response for the given request, the form in which OkHttp hands a proxy
     * challenge to an authenticator.
     */
    private fun challenge(request: Request) =
        Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(407).message("Proxy Authentication Required").build()

    @Test
    fun answersA407OnceWithBasicCredentialsInEachMode() {
        for (mode in ProxyAuthMode.values()) {
            val auth = ProxyAuthenticator("user", "secret", mode)
            val retry = auth.authenticate(null, challenge(Request.Builder().url("http://example.test/").build()))!!
            assertEquals("Basic dXNlcjpzZWNyZXQ=", retry.header("Proxy-Authorization"))
            // The retry already carries credentials, so a second challenge returns null; the mode
            // name labels the failure.
            assertNull(mode.name, auth.authenticate(null, challenge(retry)))
        }
    }
}
