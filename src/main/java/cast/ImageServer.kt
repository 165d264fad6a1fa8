/*
 * Serves a local image over HTTP to a cast renderer. A daemon thread accepts connections on a
 * system-chosen port and answers each one on its own daemon thread. serve() swaps in the file and
 * a new path; answer() sends the file only for a GET of exactly that path, so an earlier URL gets
 * 404 once a newer image is served. stop() closes the socket, which ends the accept loop.
 */
package cast

import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLConnection
import kotlin.concurrent.thread

/**
 * The small HTTP server that a renderer fetches the cast image from. It listens on [address]
 * (the app's address toward the renderer) and serves only the file last handed to serve().
 */
class ImageServer(address: InetAddress) {
    /**
     * Port 0 lets the system pick a free port; 8 is the connection backlog.
     */
    private val serverSocket = ServerSocket(0, 8, address)
    @Volatile
    private var file: File? = null
    @Volatile
    private var filePath = ""
    private var served = 0

    init {
        thread(isDaemon = true, name = "image-server") {
            while (!serverSocket.isClosed) {
                val socket = try {
                    serverSocket.accept()
                } catch (e: IOException) {
                    break
                }
                thread(isDaemon = true) { socket.use { answer(it) } }
            }
        }
    }

    /** Serves [image] from now on and gives its URL. */
    @Synchronized
    fun serve(image: File): String {
        // Each call gets a new path, e.g. the third image served, a png, is at /image/3.png.
        served++
        filePath = "/image/$served.${image.extension}"
        file = image
        return "http://${serverSocket.inetAddress.hostAddress}:${serverSocket.localPort}$filePath"
    }

    fun stop() {
        serverSocket.close()
    }

    private fun answer(socket: Socket) {
        try {
            val request = socket.getInputStream().bufferedReader().readLine() ?: return
            val parts = request.split(" ")
            val image = file
            val out = socket.getOutputStream()
            if (parts.size < 2 || parts[0] != "GET" || parts[1] != filePath || image == null || !image.isFile) {
                header(out, "404 Not Found", "text/plain", 0)
                return
            }
            // Unknown extensions fall back to a generic binary type.
            val type = URLConnection.guessContentTypeFromName(image.name) ?: "application/octet-stream"
            header(out, "200 OK", type, image.length())
            image.inputStream().use { it.copyTo(out) }
            out.flush()
        } catch (e: IOException) {
        }
    }

    private fun header(out: OutputStream, status: String, type: String, length: Long) {
        out.write(
            "HTTP/1.1 $status\r\nContent-Type: $type\r\nContent-Length: $length\r\nConnection: close\r\n\r\n"
                .toByteArray(Charsets.US_ASCII)
        )
    }
}
