// Part of the registry stand-ins (RadioBrowserServer, RadioRegistryServer): a loopback HTTP server
// that answers each request under [contextPath] with the JSON body its subclass gives, or 404.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

abstract class JsonServer(contextPath: String) {
    /**
     * Binds an ephemeral loopback port and speaks plain HTTP, so unlike the outside servers it
     * stands for, it is reachable only from this machine.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    protected val base: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext(contextPath) { ex -> respond(ex) }
    }

    protected fun startServer() = server.start()
    fun stop() = server.stop(0)

    /** The JSON answer to [ex], or null for 404. */
    protected abstract fun body(ex: HttpExchange): String?

    protected fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun respond(ex: HttpExchange) {
        val body = body(ex)
        val bytes = (body ?: "not found").toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
