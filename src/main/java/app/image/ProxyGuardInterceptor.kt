/*
 * Reads the stored custom proxy host and port on every request and passes the request on unchanged
 * only when both look usable. Otherwise it logs and fails the call with an IOException.
 */
package app.image

import android.content.Context
import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Blocks requests mid-flight if the custom proxy is no longer configured
 * (empty host or non-positive port), so no request goes out directly.
 */
class ProxyGuardInterceptor(val context: Context,val branch: Int): Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = when (branch) {
        0 -> {
            val prefs = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            val host = prefs.getString("custom_proxy_host", "") ?: ""
            // A missing port key falls back to 8080, so a stored host alone passes, while an empty
            // host or a stored port of 0 blocks.
            val port = prefs.getInt("custom_proxy_port", 8080)
            val request = chain.request()
            if (host.isEmpty() || port <= 0) {
                Log.e("SecureImageLoader", "BLOCKED: Custom proxy unconfigured mid-request: ${request.url}")
                // Throwing before proceed means the chain never reaches a connection for this
                // request.
                throw IOException("Image blocked: Proxy not configured")
            }
            chain.proceed(request)
        }
        else -> {
            val prefs = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
            val host = prefs.getString("custom_proxy_host", "") ?: ""
            val port = prefs.getInt("custom_proxy_port", 8080)
            val request = chain.request()
            if (host.isEmpty() || port <= 0) {
                Log.e("SecureImageLoader", "BLOCKED: Custom proxy unconfigured mid-request: ${request.url}")
                throw IOException("Image blocked: Proxy not configured")
            }
            chain.proceed(request)
        }
    }
}
