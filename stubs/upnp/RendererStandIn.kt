/*
 * Imitates a UPnP media renderer on loopback, answering SSDP on a UDP thread and AVTransport SOAP
 * calls through an HttpServer.
 */
package stubs.upnp

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketAddress
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.concurrent.thread

/**
 * Stand-in for a UPnP media renderer on the network (a TV or speaker), which can't be had here.
 * It listens on 127.0.0.1 only: SSDP searches sent by unicast to [searchAddress] get an answer
 * whose LOCATION is its description; its AVTransport service answers GetTransportInfo,
 * SetAVTransportURI (then fetches the URI like a real renderer, keeping the bytes in [fetched]),
 * Play and Stop. [actions] records each action called. While [answering] is false it leaves the
 * searches unanswered (a renderer switched off); [byebye] sends its ssdp:byebye, by unicast, to the
 * searchers it has heard from, as a renderer that shuts down tells the network.
 */
class RendererStandIn(private val friendlyName: String = "Stand-in Renderer") {
    private val loopback = InetAddress.getByName("127.0.0.1")
    private val udn = "uuid:5f2c1d7e-0000-4000-8000-standin"
    private val ssdp = DatagramSocket(InetSocketAddress(loopback, 0))
    private val http = HttpServer.create(InetSocketAddress(loopback, 0), 0)
    val actions = CopyOnWriteArrayList<String>()
    @Volatile var currentUri: String? = null
    @Volatile var fetched: ByteArray? = null
    @Volatile var transportState = "NO_MEDIA_PRESENT"
    @Volatile var answering = true
    private val searchers = CopyOnWriteArraySet<SocketAddress>()

    val searchAddress: String get() = "127.0.0.1:${ssdp.localPort}"
    private val base: String get() = "http://127.0.0.1:${http.address.port}"

    fun start(): RendererStandIn {
        http.createContext("/description.xml") { reply(it, description()) }
        http.createContext("/AVTransport/scpd.xml") { reply(it, SCPD) }
        // No context serves /AVTransport/event, so event subscriptions get a 404 here, unlike a
        // real renderer's AVTransport, which accepts GENA SUBSCRIBE.
        http.createContext("/AVTransport/control") { control(it) }
        http.start()
        thread(isDaemon = true, name = "renderer-ssdp") {
            val buffer = ByteArray(2048)
            while (!ssdp.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                try { ssdp.receive(packet) } catch (e: Exception) { break }
                val request = String(packet.data, 0, packet.length)
                // Every M-SEARCH gets an answer whatever its ST header asks for, whereas a UPnP
                // device answers only searches for a target it matches.
                if (!request.startsWith("M-SEARCH") || !answering) continue
                searchers.add(packet.socketAddress)
                val answer = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n" +
                    "LOCATION: $base/description.xml\r\nSERVER: StandIn/1.0 UPnP/1.0\r\n" +
                    "ST: upnp:rootdevice\r\nUSN: $udn::upnp:rootdevice\r\n\r\n"
                val bytes = answer.toByteArray()
                ssdp.send(DatagramPacket(bytes, bytes.size, packet.socketAddress))
            }
        }
        return this
    }

    fun byebye() {
        val bytes = ("NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nNT: upnp:rootdevice\r\n" +
            "NTS: ssdp:byebye\r\nUSN: $udn::upnp:rootdevice\r\n\r\n").toByteArray()
        for (searcher in searchers) ssdp.send(DatagramPacket(bytes, bytes.size, searcher))
    }

    fun stop() {
        ssdp.close()
        http.stop(0)
    }

    private fun description() = """<?xml version="1.0"?>
<root xmlns="urn:schemas-upnp-org:device-1-0"><specVersion><major>1</major><minor>0</minor></specVersion>
<device><deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>$friendlyName</friendlyName>
<UDN>$udn</UDN><serviceList><service><serviceType>$AVT</serviceType><serviceId>urn:upnp-org:serviceId:AVTransport</serviceId>
<SCPDURL>/AVTransport/scpd.xml</SCPDURL><controlURL>/AVTransport/control</controlURL><eventSubURL>/AVTransport/event</eventSubURL>
</service></serviceList></device></root>"""

    private fun control(exchange: HttpExchange) {
        val action = exchange.requestHeaders.getFirst("SOAPACTION")!!.trim('"').substringAfter('#')
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        actions.add(action)
        // Unknown actions get a bare HTTP 401 with an empty body, whereas UPnP answers them with
        // HTTP 500 and a SOAP fault carrying error code 401.
        val out = when (action) {
            "GetTransportInfo" -> "<CurrentTransportState>$transportState</CurrentTransportState>" +
                "<CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>"
            "SetAVTransportURI" -> {
                val uri = body.substringAfter("<CurrentURI>").substringBefore("</CurrentURI>").replace("&amp;", "&")
                currentUri = uri
                fetched = URL(uri).readBytes()
                transportState = "STOPPED"
                ""
            }
            "Play" -> { transportState = "PLAYING"; "" }
            "Stop" -> { transportState = "STOPPED"; "" }
            else -> { reply(exchange, "", 401); return }
        }
        reply(exchange, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
            "<s:Body><u:${action}Response xmlns:u=\"$AVT\">$out</u:${action}Response></s:Body></s:Envelope>")
    }

    private fun reply(exchange: HttpExchange, text: String, code: Int = 200) {
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", "text/xml; charset=\"utf-8\"")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private companion object {
        const val AVT = "urn:schemas-upnp-org:service:AVTransport:1"
        val SCPD = """<?xml version="1.0"?><scpd xmlns="urn:schemas-upnp-org:service-1-0"><actionList>
<action><name>GetTransportInfo</name></action><action><name>SetAVTransportURI</name></action>
<action><name>Play</name></action><action><name>Stop</name></action></actionList></scpd>"""
    }
}
