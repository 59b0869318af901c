/*
 * Checks a proxy by building an OkHttp client routed through it, making a blocking GET for a fixed
 * page, and turning the response or any thrown exception into a TestResult. The network call runs
 * on whatever dispatcher invokes this job, since execute() blocks. Only the final step switches to
 * the main dispatcher, where the result, button, status view and settings fragment are handed to
 * ConnectionStatusCoroutine. Each invocation builds its own client, so no state carries over
 * between tests.
 */
package app.ui2

import settings.SettingsFragment
import android.util.Log
import android.widget.TextView
import app.controllers.ProxyAuthenticator
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import java.io.IOException

/**
 * Tests proxy connectivity by fetching a page through the proxy, then shows the result on the main thread.
 */
class ProxyTestJob(
    private val settingsFragment: SettingsFragment,
    private val host: String,
    private val port: Int,
    private val type: String,
    private val username: String,
    private val password: String,
    private val proxyKey: String,
    private val button: MaterialButton,
    private val statusView: TextView
) {
    /**
     * Both the response branches and each catch produce a TestResult, so the UI step at the end
     * runs for any Exception thrown here.
     */
    suspend operator fun invoke() {
        val result = try {
            // HTTP and HTTPS both map to Proxy.Type.HTTP, and SOCKS4 and SOCKS5 both map to
            // Proxy.Type.SOCKS. Any other string falls back to HTTP.
            val proxyType = when (type) {
                "HTTP" -> Proxy.Type.HTTP
                "HTTPS" -> Proxy.Type.HTTP
                "SOCKS4" -> Proxy.Type.SOCKS
                "SOCKS5" -> Proxy.Type.SOCKS
                else -> Proxy.Type.HTTP
            }
            // A port outside 0..65535 makes InetSocketAddress throw IllegalArgumentException,
            // which lands in the generic Exception catch below.
            val proxy = Proxy(proxyType, InetSocketAddress(host, port))

            val clientBuilder = OkHttpClient.Builder()
            clientBuilder.proxy(proxy)
            // Connect, read and write each time out after 10 seconds, which surfaces as
            // SocketTimeoutException and its timeout message.
            clientBuilder.connectTimeout(10, TimeUnit.SECONDS)
            clientBuilder.readTimeout(10, TimeUnit.SECONDS)
            clientBuilder.writeTimeout(10, TimeUnit.SECONDS)

            // Credentials are attached only when both fields are non-empty. With either one blank,
            // a proxy that demands login answers 407, and that branch reports it.
            if (username.isNotEmpty() && password.isNotEmpty()) {
                clientBuilder.proxyAuthenticator(ProxyAuthenticator(proxyKey, username, password, 4))
            }

            val client = clientBuilder.build()

            // Fetch a page through the proxy
            val requestBuilder = Request.Builder()
            requestBuilder.url("http://example.com/")
            requestBuilder.get()
            val request = requestBuilder.build()
            // use closes the response even if reading the body throws.
            client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                val successful = response.isSuccessful
                val httpCode = response.code

                // Success is checked before any status code, so an empty 2xx reply such as HTTP
                // 204 still counts as success, but with a warning. 407 and 403 get specific
                // messages, and every other code gets the generic error.
                when {
                    successful && body != null && body.isNotEmpty() -> {
                        TestResult(
                            success = true,
                            message = "✓ Proxy working! (HTTP $httpCode, ${body.length} bytes received)"
                        )
                    }
                    successful -> {
                        Log.w("ProxyTest", "⚠ WARNING: Got HTTP $httpCode but empty body")
                        TestResult(
                            success = true,
                            message = "⚠ Proxy responds but returns empty content (HTTP $httpCode)"
                        )
                    }
                    httpCode == 407 -> {
                        Log.e("ProxyTest", "❌ Proxy authentication required (407)")
                        TestResult(
                            success = false,
                            message = "❌ Proxy auth required - check username/password"
                        )
                    }
                    httpCode == 403 -> {
                        Log.e("ProxyTest", "❌ Proxy forbidden (403)")
                        TestResult(
                            success = false,
                            message = "❌ Proxy blocked request (HTTP 403) - proxy may block this domain"
                        )
                    }
                    else -> {
                        Log.e("ProxyTest", "❌ Unexpected response: $httpCode")
                        TestResult(
                            success = false,
                            message = "❌ Proxy responded with error: HTTP $httpCode"
                        )
                    }
                }
            }
        } catch (e: UnknownHostException) {
            Log.e("ProxyTest", "❌ Unknown host error", e)
            TestResult(
                success = false,
                message = "❌ Cannot resolve proxy host '$host' - check hostname")
        } catch (e: SocketTimeoutException) {
            Log.e("ProxyTest", "❌ Connection timeout", e)
            TestResult(
                success = false,
                message = "❌ Connection timeout - proxy not responding on $host:$port"
            )
        } catch (e: ConnectException) {
            Log.e("ProxyTest", "❌ Connection refused", e)
            TestResult(
                success = false,
                message = "❌ Connection refused - proxy not running or wrong port ($port)")
        } catch (e: SSLException) {
            Log.e("ProxyTest", "❌ SSL/TLS error", e)
            // take(50) keeps the status text short. A null message is rendered as the text null by
            // the string template.
            TestResult(
                success = false,
                message = "❌ SSL error: ${e.message?.take(50)}"
            )
        } catch (e: IOException) {
            // The four catches above are all IOException subtypes and are tried first, so this one
            // sees only the remaining I/O failures.
            Log.e("ProxyTest", "❌ Network IO error", e)
            TestResult(
                success = false,
                message = "❌ Network error: ${e.message?.take(60)}"
            )
        } catch (e: Exception) {
            // Catches non-I/O failures, such as the out-of-range port case.
            Log.e("ProxyTest", "❌ Unexpected error", e)
            TestResult(
                success = false,
                message = "❌ Error: ${e.javaClass.simpleName}: ${e.message?.take(50)}"
            )
        }

        // The button and TextView must be touched on the main thread, so the result is handed over
        // there.
        withContext(Dispatchers.Main) {
            ConnectionStatusCoroutine(button, statusView, result, settingsFragment).run()
        }
    }
}
