// Stand-in for the I2P HTTP proxy and for a custom HTTP proxy (outside servers): a loopback HTTP
// proxy that forwards for real, CONNECT tunnels and absolute-URI requests alike. With
// credentials set it asks for Basic proxy authentication (407) first.
package stubs

import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.util.Base64
import kotlin.concurrent.thread

class HttpProxy(private val credentials: String? = null) : Closeable {
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    val port: Int get() = server.localPort
    /** Requests forwarded so far. */
    @Volatile var forwarded = 0

    init {
        thread(isDaemon = true, name = "HttpProxy") {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                thread(isDaemon = true) { socket.use { serve(it) } }
            }
        }
    }

    private fun readLine(input: InputStream): String? {
        val sb = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0) return if (sb.isEmpty()) null else sb.toString()
            if (c == '\n'.code) return sb.toString().trimEnd('\r')
            sb.append(c.toChar())
        }
    }

    private fun serve(client: Socket) {
        try {
            val input = client.getInputStream()
            val out = client.getOutputStream()
            val (method, target, version) = (readLine(input) ?: return).split(" ")
            val headers = generateSequence { readLine(input) }.takeWhile { it.isNotEmpty() }.toList()
            val auth = headers.firstOrNull { it.startsWith("Proxy-Authorization:", true) }?.substringAfter(':')?.trim()
            // The header must equal this text exactly, so a lowercase basic scheme is refused,
            // although HTTP treats auth scheme names as case-insensitive.
            if (credentials != null && auth != "Basic " + Base64.getEncoder().encodeToString(credentials.toByteArray())) {
                out.write("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"stub\"\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
                return
            }
            if (method == "CONNECT") {
                val upstream = Socket(target.substringBeforeLast(':'), target.substringAfterLast(':').toInt())
                upstream.use {
                    forwarded++
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
                    pipe(input, out, it)
                }
            } else {
                val uri = URI(target)
                val upstream = Socket(uri.host, if (uri.port > 0) uri.port else 80)
                upstream.use {
                    forwarded++
                    val up = it.getOutputStream()
                    val path = (uri.rawPath.ifEmpty { "/" }) + (uri.rawQuery?.let { q -> "?$q" } ?: "")
                    val kept = headers.filterNot { h -> h.startsWith("Proxy-", true) || h.startsWith("Connection:", true) }
                    up.write(("$method $path $version\r\n" + kept.joinToString("") { h -> "$h\r\n" } + "Connection: close\r\n\r\n").toByteArray())
                    up.flush()
                    pipe(input, out, it)
                }
            }
        } catch (e: Exception) {
            // either side went away
        }
    }

    /** Copies both ways until the upstream side ends. */
    private fun pipe(clientIn: InputStream, clientOut: OutputStream, upstream: Socket) {
        thread(isDaemon = true) { try { clientIn.copyTo(upstream.getOutputStream()) } catch (e: Exception) {} }
        upstream.getInputStream().copyTo(clientOut)
        clientOut.flush()
    }

    override fun close() = server.close()
}
