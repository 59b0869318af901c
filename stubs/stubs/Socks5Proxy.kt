/*
 * Accepts clients on daemon threads, negotiates SOCKS5 and dials each CONNECT target directly from
 * this machine, so unlike tor nothing goes through the Tor network and .onion names cannot be
 * reached; a wrong username or password is refused, whereas tor takes any credentials and uses
 * them only to keep streams apart.
 */
package stubs

import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/**
 * Stand-in for the tor process: a small SOCKS5 proxy (RFC 1928, CONNECT only; no auth or RFC 1929
 * username/password) on loopback that forwards to the real destination. TorService starts it in
 * place of tor and reports its port once it listens.
 */
class Socks5Proxy(private val username: String? = null, private val password: String? = null) {
    @Volatile private var server: ServerSocket? = null
    val port: Int get() = server?.localPort ?: -1

    /** Binds an ephemeral loopback port (or [port] if given) and serves until [stop]. */
    fun start(port: Int = 0): Int {
        val s = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
        server = s
        thread(isDaemon = true, name = "socks5-accept") {
            while (!s.isClosed) {
                val client = try { s.accept() } catch (e: Exception) { break }
                thread(isDaemon = true) { runCatching { serve(client) }; runCatching { client.close() } }
            }
        }
        return s.localPort
    }

    fun stop() {
        runCatching { server?.close() }
        server = null
    }

    private fun serve(client: Socket) {
        val input = client.getInputStream()
        val out = client.getOutputStream()
        if (input.read() != 5) return
        val methods = ByteArray(input.read()).also { readFully(input, it) }
        val wanted = if (username != null) 2 else 0
        if (wanted.toByte() !in methods) { out.write(byteArrayOf(5, 0xFF.toByte())); return }
        out.write(byteArrayOf(5, wanted.toByte()))
        if (wanted == 2) {
            input.read()
            val user = String(ByteArray(input.read()).also { readFully(input, it) })
            val pass = String(ByteArray(input.read()).also { readFully(input, it) })
            val ok = user == username && pass == password
            out.write(byteArrayOf(1, if (ok) 0 else 1))
            if (!ok) return
        }
        val head = ByteArray(4).also { readFully(input, it) }
        val host = when (head[3].toInt()) {
            1 -> InetAddress.getByAddress(ByteArray(4).also { readFully(input, it) }).hostAddress
            4 -> InetAddress.getByAddress(ByteArray(16).also { readFully(input, it) }).hostAddress
            3 -> String(ByteArray(input.read()).also { readFully(input, it) })
            else -> return
        }
        val destPort = (input.read() shl 8) or input.read()
        if (head[1].toInt() != 1) { reply(out, 7); return }
        val upstream = try {
            Socket().apply { connect(InetSocketAddress(host, destPort), 15000) }
        } catch (e: Exception) {
            reply(out, 5); return
        }
        upstream.use {
            reply(out, 0)
            val back = thread(isDaemon = true) { pump(it.getInputStream(), out); runCatching { client.shutdownOutput() } }
            pump(input, it.getOutputStream())
            runCatching { it.shutdownOutput() }
            back.join()
        }
    }

    private fun reply(out: OutputStream, code: Int) =
        out.write(byteArrayOf(5, code.toByte(), 0, 1, 0, 0, 0, 0, 0, 0))

    private fun pump(from: InputStream, to: OutputStream) {
        val buf = ByteArray(8192)
        try {
            while (true) {
                val n = from.read(buf)
                if (n < 0) break
                to.write(buf, 0, n)
                to.flush()
            }
        } catch (_: Exception) {
        }
    }

    private fun readFully(input: InputStream, buf: ByteArray) {
        var off = 0
        while (off < buf.size) {
            val n = input.read(buf, off, buf.size - off)
            if (n < 0) throw java.io.EOFException()
            off += n
        }
    }
}
