/*
 * Binds a loopback port that the system picks and serves from init until stop. One key store gives
 * the server its key and, through trust, gives HttpsURLConnection its only trusted certificates.
 */
package stubs.lyric

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/**
 * Stand-in for the lyric search server, which can't be had here. It serves HTTPS on 127.0.0.1
 * with the certificate of the key store [KEY_STORE] (made for 127.0.0.1, password "standin"),
 * and answers "GET /?title=T&album=A" with the text of the first .lrc file in [library] whose
 * name holds the title, or 404 when there is none. [requests] counts the searches.
 * The run and the tests point the "lyric_server_url" setting at [url] and call [trust] first, as
 * a device trusts a real server's certificate.
 */
class LyricServerStandIn(private val library: File) {
    private val server = HttpsServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
    @Volatile var requests = 0

    val url: String get() = "https://127.0.0.1:${server.address.port}/"

    init {
        server.httpsConfigurator = HttpsConfigurator(context())
        server.createContext("/") { exchange ->
            requests++
            val title = exchange.requestURI.rawQuery.orEmpty().split("&").map { it.split("=", limit = 2) }
                .firstOrNull { it[0] == "title" }?.getOrNull(1)?.let { URLDecoder.decode(it, "UTF-8") }.orEmpty()
            val found = library.listFiles { f -> f.extension.equals("lrc", true) && title.isNotEmpty() && f.nameWithoutExtension.contains(title, true) }
                ?.minByOrNull { it.name }
            val body = found?.readBytes() ?: ByteArray(0)
            exchange.sendResponseHeaders(if (found != null) 200 else 404, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
            exchange.close()
        }
        server.start()
    }

    fun stop() = server.stop(0)

    companion object {
        const val KEY_STORE = "stubs/lyric/standin.p12"
        private val password = "standin".toCharArray()

        private fun keyStore() = KeyStore.getInstance("PKCS12").apply { File(KEY_STORE).inputStream().use { load(it, password) } }

        private fun context(): SSLContext {
            val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore(), password) }
            return SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
        }

        /** HTTPS connections of this process trust the stand-in's certificate from now on. */
        @JvmStatic
        fun trust() {
            val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore()) }
            // This replaces the default for the whole process, so later HttpsURLConnections stop
            // trusting the system's usual authorities.
            HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, trust.trustManagers, null) }.socketFactory)
        }
    }
}
