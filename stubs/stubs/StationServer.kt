// Stand-in for an internet radio station (outside server): a loopback HTTP server that streams a
// WAV (16-bit PCM) sine tone made here from generated samples, with ICY metadata (icy-metaint)
// when the client asks for it, an M3U playlist that points at the stream, a PNG cover image, a live
// HLS playlist whose segments are MP3 frames of digital silence (all made here), and 404 for every
// other path.
package stubs

import java.io.Closeable
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread
import kotlin.math.sin

class StationServer(@Volatile var streamTitle: String = "Test Artist - Test Title", port: Int = 0) : Closeable {
    private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    private val clients = java.util.concurrent.CopyOnWriteArrayList<Socket>()
    val port: Int get() = server.localPort
    val streamUrl: String get() = "http://127.0.0.1:$port/stream"
    val playlistUrl: String get() = "http://127.0.0.1:$port/station.m3u"
    val missingUrl: String get() = "http://127.0.0.1:$port/gone"
    val coverUrl: String get() = "http://127.0.0.1:$port/cover.png"
    val hlsUrl: String get() = "http://127.0.0.1:$port/live.m3u8"
    private val started = System.currentTimeMillis()

    /** HLS segments sent so far. */
    @Volatile var segmentsSent = 0

    /** Bytes of audio (WAV header and samples, no metadata) sent on all streams so far. */
    @Volatile var audioBytesSent = 0L

    init {
        thread(isDaemon = true, name = "StationServer") {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                clients += socket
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
                // A stream closed by the station is reset, so what it had sent but not yet delivered is dropped.
                "/stream" -> stream(out.also { socket.setSoLinger(true, 0) }, headers["icy-metadata"] == "1")
                "/station.m3u" -> {
                    val body = "#EXTM3U\n#EXTINF:-1,Stand-in station\n$streamUrl\n".toByteArray()
                    out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/x-mpegurl\r\nContent-Length: ${body.size}\r\n\r\n".toByteArray())
                    out.write(body)
                }
                "/cover.png" -> send(out, "image/png", png(16, 16))
                "/live.m3u8" -> {
                    // A sliding window of three one-second segments that moves on each second.
                    val first = (System.currentTimeMillis() - started) / 1000
                    send(out, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:$first\n" +
                        (first until first + 3).joinToString("") { "#EXTINF:1.0,\nsegment$it.mp3\n" }).toByteArray())
                }
                else -> if (path.startsWith("/segment") && path.endsWith(".mp3")) {
                    // MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono: 38 frames of 417 bytes (about one
                    // second); zero side information and main data decode as silence.
                    val frame = ByteArray(417).also { it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x90.toByte(); it[3] = 0xC0.toByte() }
                    // Any segment number, even one not yet in the playlist, gets the same second
                    // of silence, where a live server has only the segments it has already made.
                    send(out, "audio/mpeg", ByteArray(38 * 417) { frame[it % 417] })
                    segmentsSent++
                } else out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".toByteArray())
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
                    // The title block is sent again at every interval; Shoutcast and Icecast
                    // servers send a zero length byte while the title is unchanged, so a client
                    // here sees the title as new each time.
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

    private fun send(out: OutputStream, type: String, body: ByteArray) {
        out.write("HTTP/1.0 200 OK\r\nContent-Type: $type\r\nContent-Length: ${body.size}\r\n\r\n".toByteArray())
        out.write(body)
    }

    /** An RGB PNG of [w] x [h] pixels in a plain gradient. */
    private fun png(w: Int, h: Int): ByteArray {
        val bytes = java.io.ByteArrayOutputStream()
        val out = java.io.DataOutputStream(bytes)
        fun chunk(type: String, data: ByteArray) {
            val typed = type.toByteArray() + data
            out.writeInt(data.size)
            out.write(typed)
            out.writeInt(java.util.zip.CRC32().apply { update(typed) }.value.toInt())
        }
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        chunk("IHDR", java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).put(0).put(0).put(0).array())
        // Each row: filter type 0, then red, green and blue per pixel.
        val raw = ByteArray(h * (1 + 3 * w)) { i -> val x = i % (1 + 3 * w); if (x == 0) 0 else ((x - 1) / 3 * 16 + i / (1 + 3 * w) * (x % 3)).toByte() }
        chunk("IDAT", java.io.ByteArrayOutputStream().also { z -> java.util.zip.DeflaterOutputStream(z).use { it.write(raw) } }.toByteArray())
        chunk("IEND", ByteArray(0))
        return bytes.toByteArray()
    }

    /** RIFF/WAVE header for an endless mono 16-bit stream (sizes left at their maximum). */
    private fun wavHeader(rate: Int): ByteArray {
        val b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(-1).put("WAVE".toByteArray())
        b.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
        b.put("data".toByteArray()).putInt(-1)
        return b.array()
    }

    /** Stops the station: its port and every stream on it are closed. */
    override fun close() = (clients + server).forEach { it.close() }
}
