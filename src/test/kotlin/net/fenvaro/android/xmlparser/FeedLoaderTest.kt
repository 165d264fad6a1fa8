/*
 * Tests FeedLoader against a real local HTTP server. load serves one body with one status at
 * /MediaAppList.xml and points FeedLoader's base URL preference at the server. It then starts the
 * load and sets a listener that records "ok" or the error text. Finally it waits up to 5 s for
 * that outcome while idling the main looper.
 */
package net.fenvaro.android.xmlparser

import android.app.Activity
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import listener.MediaListListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prefs.PreferenceStore
import java.net.InetSocketAddress

/** The app feed is fetched from the feed server on 127.0.0.1 and parsed. */
@RunWith(RobolectricTestRunner::class)
class FeedLoaderTest {
    /**
     * Port 0 lets the system pick a free port, read back later from server.address.port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun stop() = server.stop(0)

    private fun load(status: Int, body: String): String {
        server.createContext("/MediaAppList.xml") { exchange ->
            val bytes = body.toByteArray()
            // For HttpExchange a length of -1 means no body, whereas 0 would mean a chunked body
            // of any length; the 404 test sends none.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        PreferenceStore.put(activity, FeedLoader.KEY_BASE_URL, "http://127.0.0.1:${server.address.port}")
        var outcome: String? = null
        FeedLoader.loadXml(activity, "/MediaAppList.xml")
        FeedLoader.setListener(activity, object : MediaListListener {
            override fun onSuccess() {
                outcome = "ok"
            }

            override fun onError(error: String) {
                outcome = error
            }
        })
        val deadline = System.currentTimeMillis() + 5000
        // Each pass idles the main looper so callbacks posted there run; if 5 s pass without an
        // outcome, outcome!! throws and the test fails.
        while (outcome == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return outcome!!
    }

    @Test
    fun keepsTheAppsThatHaveAPackage() {
        // Of three apps only the two with a package attribute remain, in feed order; the name is
        // trimmed and a missing icon becomes an empty string.
        val feed = """<apps>
            <app package="com.example.notes"><name> Notes </name><icon>http://127.0.0.1/notes.png</icon></app>
            <app><name>No package</name></app>
            <app package="com.example.clock"><name>Clock</name></app>
        </apps>"""
        assertEquals("ok", load(200, feed))
        assertEquals(listOf(FeedApp("com.example.notes", "Notes", "http://127.0.0.1/notes.png"),
            FeedApp("com.example.clock", "Clock", "")), FeedLoader.getAppList())
    }

    @Test
    fun aFailedFetchIsReported() {
        assertEquals("HTTP 404", load(404, ""))
    }
}
