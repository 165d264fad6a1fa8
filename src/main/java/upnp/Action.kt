/*
 * Builds a SOAP envelope for the action, posts it to the service's control URL, and parses the
 * reply XML into a map from child element names to their text. Service supplies serviceType, used
 * for the envelope namespace and the SOAPACTION header, and controlUrl. Every call runs on its own
 * daemon thread, and both callbacks run on that thread, not on the caller's.
 */
package upnp

import java.io.IOException
import java.io.StringReader
import java.net.HttpURLConnection
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.concurrent.thread
import org.w3c.dom.Element
import org.xml.sax.InputSource

/** An action of a service, invoked as a SOAP request posted to the service's control URL. */
class Action(val service: Service, val name: String) {

    /**
     * Posts the action with [arguments] (in their order) on a background thread. [onResult] gets
     * the out arguments of the response; a SOAP fault goes to [onResult] as its UPnPError fields
     * when [returnErrorResponse] is set, else to [onError] like any other failure.
     */
    fun invoke(
        arguments: Map<String, String>,
        returnErrorResponse: Boolean,
        onResult: (Map<String, String>) -> Unit,
        onError: (IOException) -> Unit
    ) {
        // A daemon thread does not keep the process alive while a request is still waiting on its
        // 10-second timeouts.
        thread(isDaemon = true, name = "upnp-action-$name") {
            try {
                val (code, body) = post(arguments)
                // On HTTP 200 the element "<name>Response" is read; for example, the action "Play"
                // reads "PlayResponse".
                if (code == HttpURLConnection.HTTP_OK) {
                    onResult(childValues(body, name + "Response"))
                } else if (returnErrorResponse && body.isNotEmpty()) {
                    // A non-200 reply goes to onResult only when the flag is set and the body is
                    // not empty; otherwise it becomes an error.
                    onResult(childValues(body, "UPnPError"))
                } else {
                    onError(IOException("$name failed: HTTP $code"))
                }
            } catch (e: IOException) {
                onError(e)
            } catch (e: Exception) {
                // Anything thrown inside the try, including by onResult itself, reaches onError,
                // wrapped in an IOException when it is not already one.
                onError(IOException(e))
            }
        }
    }

    private fun post(arguments: Map<String, String>): Pair<Int, String> {
        // Values are escaped but names are not, and arguments follow the map's iteration order.
        val args = arguments.entries.joinToString("") { "<${it.key}>${escape(it.value)}</${it.key}>" }
        val envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
            "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
            "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" +
            "<u:$name xmlns:u=\"${service.serviceType}\">$args</u:$name></s:Body></s:Envelope>"
        val connection = URL(service.controlUrl).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT
            connection.readTimeout = TIMEOUT
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"")
            // The SOAPACTION header is the quoted "serviceType#name".
            connection.setRequestProperty("SOAPACTION", "\"${service.serviceType}#$name\"")
            connection.outputStream.use { it.write(envelope.toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            // Replies with a code of 400 or more are read from errorStream, which may be null; a
            // null stream gives an empty body.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            return code to (stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: "")
        } finally {
            // The connection is disconnected even when writing or reading throws.
            connection.disconnect()
        }
    }

    companion object {
        private const val TIMEOUT = 10_000

        /**
         * "&" is replaced first so the entities added by the later replacements are not escaped
         * again; for example, "a<b&c" becomes "a&lt;b&amp;c".
         */
        fun escape(text: String): String = text.replace("&", "&amp;").replace("<", "&lt;")
            .replace(">", "&gt;").replace("\"", "&quot;")

        /** The child elements' text of the first element named [localName] in [xml]. */
        private fun childValues(xml: String, localName: String): Map<String, String> {
            val factory = DocumentBuilderFactory.newInstance()
            // A namespace-aware parser lets the "*" lookup match the element whatever its prefix,
            // and gives child keys without prefixes.
            factory.isNamespaceAware = true
            val document = factory.newDocumentBuilder().parse(InputSource(StringReader(xml)))
            // When no such element exists, the result is an empty map.
            val element = document.getElementsByTagNameNS("*", localName).item(0) as? Element
                ?: return emptyMap()
            val values = LinkedHashMap<String, String>()
            val children = element.childNodes
            for (i in 0 until children.length) {
                // Text and whitespace nodes are skipped, so only element children become entries,
                // in document order.
                val child = children.item(i) as? Element ?: continue
                values[child.localName ?: child.tagName] = child.textContent
            }
            return values
        }
    }
}
