// Stand-in for an internet radio station (outside server): a loopback HTTP server that streams a
// WAV (16-bit PCM) sine tone made here from generated samples, with ICY metadata (icy-metaint)
// when the client asks for it, an M3U playlist that points at the stream, and 404 for every other path.
package stubs

import java.io.Closeable
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread
import kotlin.math.sin

class StationServer(@Volatile var streamTitle: String = "Test Artist - Test Title") : Closeable {
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    val port: Int get() = server.localPort
    val streamUrl: String get() = "http://127.0.0.1:$port/stream"
    val playlistUrl: String get() = "http://127.0.0.1:$port/station.m3u"
    val missingUrl: String get() = "http://127.0.0.1:$port/gone"

    /** Bytes of audio (WAV header and samples, no metadata) sent on all streams so far. */
    @Volatile var audioBytesSent = 0L

    init {
        thread(isDaemon = true, name = "StationServer") {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                thread(isDaemon = true) { socket.use { serve(it) } }
            }
        }
    }

    private fun serve(socket: Socket) {
        try {
            val input = socket.getInputStream().bufferedReader(Charsets.ISO_8859_1)
            val path = input.readLine()?.split(" ")?.getOrNull(1) ?: return
            val headers = generateSequence { input.readLine() }.takeWhile { it.isNotEmpty() }
                .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
            val out = socket.getOutputStream()
            when (path) {
                "/stream" -> stream(out, headers["icy-metadata"] == "1")
                "/station.m3u" -> {
                    val body = "#EXTM3U\n#EXTINF:-1,Stand-in station\n$streamUrl\n".toByteArray()
                    out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/x-mpegurl\r\nContent-Length: ${body.size}\r\n\r\n".toByteArray())
                    out.write(body)
                }
                else -> out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".toByteArray())
            }
            out.flush()
        } catch (e: Exception) {
            // client went away
        }
    }

    private fun stream(out: OutputStream, icy: Boolean) {
        val metaInt = 8000
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/wav\r\nicy-name: Stand-in station\r\n" +
            (if (icy) "icy-metaint: $metaInt\r\n" else "") + "\r\n").toByteArray())
        val rate = 8000
        var sample = 0L
        var sinceMeta = 0
        fun send(bytes: ByteArray) {
            var off = 0
            while (off < bytes.size) {
                val n = if (icy) minOf(bytes.size - off, metaInt - sinceMeta) else bytes.size - off
                out.write(bytes, off, n)
                audioBytesSent += n
                off += n
                sinceMeta += n
                if (icy && sinceMeta == metaInt) {
                    val text = "StreamTitle='$streamTitle';".toByteArray()
                    val blocks = (text.size + 15) / 16
                    out.write(blocks)
                    out.write(text.copyOf(blocks * 16))
                    sinceMeta = 0
                }
            }
        }
        send(wavHeader(rate))
        while (true) {
            val chunk = ByteArray(1600)
            for (i in 0 until chunk.size / 2) {
                val v = (sin(2 * Math.PI * 440 * sample++ / rate) * 8000).toInt()
                chunk[2 * i] = v.toByte()
                chunk[2 * i + 1] = (v shr 8).toByte()
            }
            send(chunk)
            out.flush()
        }
    }

    /** RIFF/WAVE header for an endless mono 16-bit stream (sizes left at their maximum). */
    private fun wavHeader(rate: Int): ByteArray {
        val b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(-1).put("WAVE".toByteArray())
        b.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
        b.put("data".toByteArray()).putInt(-1)
        return b.array()
    }

    override fun close() = server.close()
}
