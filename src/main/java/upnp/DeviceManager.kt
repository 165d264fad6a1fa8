/*
 * initialize fills the search targets, and start opens one socket with a receiver thread. rescan
 * expires old devices and sends the searches. Each datagram the receiver reads goes through
 * onAnswer, which refreshes a known device or loads a new one on a separate thread. devices,
 * loading and answeredSearch are shared by the caller, the receiver and the loader threads. rescan
 * sends nothing before initialize and start, and stop closes the socket, which ends the receiver
 * loop.
 */
package upnp

import android.util.Log
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.concurrent.thread
import org.w3c.dom.Document
import org.w3c.dom.Element

/**
 * Finds UPnP root devices by SSDP: rescan() sends an M-SEARCH to the multicast group (and to the
 * unicast search address when one is set), each answer's LOCATION is read for the device's
 * description and services, and listeners hear of devices that appear and of those that are gone:
 * their advertisement ran out, they said ssdp:byebye, or they left [MISSED_SEARCHES] searches in a
 * row unanswered.
 */
class DeviceManager internal constructor(private val searchAddress: String) {

    /**
     * onDeviceAdded runs on a loader thread. onDeviceRemoved runs on the receiver thread for
     * byebye, and otherwise on the caller of rescan or stop.
     */
    interface Listener {
        fun onDeviceAdded(device: Device)
        fun onDeviceRemoved(device: Device)
    }

    /**
     * A CopyOnWriteArrayList lets listeners be added while another thread iterates over them to
     * notify.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()
    /**
     * Devices are keyed by the UDN from their description.
     */
    private val devices = ConcurrentHashMap<String, Device>()
    /**
     * These are the UDNs from USN whose description is being fetched, so repeated answers do not
     * start a second loader.
     */
    private val loading = ConcurrentHashMap.newKeySet<String>()
    /**
     * initialize writes this list and rescan reads it.
     */
    private val targets = ArrayList<InetSocketAddress>()
    /** Each device's (by UDN) count of [searches] at its last answer. */
    private val answeredSearch = ConcurrentHashMap<String, Int>()
    @Volatile
    private var searches = 0
    @Volatile
    private var socket: DatagramSocket? = null

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    /**
     * Clearing first means a repeated initialize does not duplicate targets.
     */
    fun initialize() {
        targets.clear()
        targets.add(InetSocketAddress(SSDP_ADDRESS, SSDP_PORT))
        if (searchAddress.isNotEmpty()) {
            val host = searchAddress.substringBeforeLast(':')
            val port = searchAddress.substringAfterLast(':', SSDP_PORT.toString()).toInt()
            targets.add(InetSocketAddress(host, port))
        }
    }

    @Synchronized
    fun start() {
        // start is synchronized and returns early, so a second start never opens a second socket
        // or receiver.
        if (socket != null) return
        val datagramSocket = DatagramSocket()
        socket = datagramSocket
        thread(isDaemon = true, name = "ssdp-receiver") { receive(datagramSocket) }
    }

    @Synchronized
    fun stop() {
        // Closing the socket makes the blocked receive throw, which ends the receiver thread.
        socket?.close()
        socket = null
        loading.clear()
        answeredSearch.clear()
        // The devices are copied before clearing, so each one is reported as removed after the map
        // is empty.
        val lost = ArrayList(devices.values)
        devices.clear()
        for (device in lost) for (listener in listeners) listener.onDeviceRemoved(device)
    }

    fun rescan() {
        val datagramSocket = socket ?: return
        val now = System.currentTimeMillis()
        searches++
        for (device in devices.values) {
            // For example, with searches at 5, a device that last answered at 2 gives 5 − 2 = 3 >
            // 2 and is removed, while one at 3 stays. A device with no recorded answer counts as 0
            // missed.
            val silent = searches - (answeredSearch[device.udn] ?: searches) > MISSED_SEARCHES
            if (device.expiresAt < now || silent) remove(device.udn)
        }
        for (target in targets) {
            // MX 1 asks devices to answer within one second, and ST limits the answers to root
            // devices.
            val request = "M-SEARCH * HTTP/1.1\r\nHOST: ${target.hostString}:${target.port}\r\n" +
                "MAN: \"ssdp:discover\"\r\nMX: 1\r\nST: upnp:rootdevice\r\n\r\n"
            val bytes = request.toByteArray(Charsets.US_ASCII)
            try {
                datagramSocket.send(DatagramPacket(bytes, bytes.size, target))
            } catch (e: IOException) {
                // A failed send is only logged, and the remaining targets are still tried.
                Log.d(TAG, "M-SEARCH to $target failed: $e")
            }
        }
    }

    private fun receive(datagramSocket: DatagramSocket) {
        // The buffer is reused for every packet, so datagrams longer than 2048 bytes are cut off,
        // and packet.length bounds each message.
        val buffer = ByteArray(2048)
        while (!datagramSocket.isClosed) {
            val packet = DatagramPacket(buffer, buffer.size)
            try {
                datagramSocket.receive(packet)
            } catch (e: IOException) {
                break
            }
            onAnswer(String(packet.data, 0, packet.length, Charsets.UTF_8))
        }
    }

    private fun remove(udn: String) {
        answeredSearch.remove(udn)
        // The answer record goes even for an unknown UDN, but listeners hear only of devices that
        // were known.
        val device = devices.remove(udn) ?: return
        for (listener in listeners) listener.onDeviceRemoved(device)
    }

    private fun onAnswer(message: String) {
        val lines = message.split("\r\n")
        val headers = HashMap<String, String>()
        for (line in lines.drop(1)) {
            val colon = line.indexOf(':')
            if (colon > 0) headers[line.substring(0, colon).trim().uppercase()] = line.substring(colon + 1).trim()
        }
        // "uuid:abc::upnp:rootdevice" gives "uuid:abc", and a USN without "::" is used whole; a
        // message without a USN is ignored.
        val udn = headers["USN"]?.substringBefore("::") ?: return
        if (lines[0].startsWith("NOTIFY") && headers["NTS"] == "ssdp:byebye") return remove(udn)
        // Any other NOTIFY, such as ssdp:alive, stops here, because only search answers are
        // handled further.
        if (!lines[0].startsWith("HTTP/1.1 200")) return
        val location = headers["LOCATION"] ?: return
        // The current search number is recorded for rescan's count of missed searches.
        answeredSearch[udn] = searches
        // "max-age=120" gives 120 s, and a missing or unreadable value gives 1800 s.
        val maxAge = headers["CACHE-CONTROL"]?.substringAfter("max-age=", "")?.trim()?.toLongOrNull() ?: 1800
        val expiresAt = System.currentTimeMillis() + maxAge * 1000
        val known = devices[udn]
        if (known != null) {
            // A known device gets only its expiry refreshed; its description is not read again.
            known.expiresAt = expiresAt
            return
        }
        // add returns false while a loader for this UDN is still running.
        if (!loading.add(udn)) return
        // The socket current at answer time is captured so the loader can tell whether a stop or
        // restart happened in the meantime.
        val datagramSocket = socket
        thread(isDaemon = true, name = "upnp-description") {
            try {
                val device = loadDevice(location)
                device.expiresAt = expiresAt
                // A stop while the description was loading drops the device.
                if (socket === datagramSocket && datagramSocket != null && devices.putIfAbsent(device.udn, device) == null) {
                    for (listener in listeners) listener.onDeviceAdded(device)
                }
            } catch (e: Exception) {
                // A failed load is only logged, and because finally clears loading, a later answer
                // tries again.
                Log.d(TAG, "description at $location failed: $e")
            } finally {
                loading.remove(udn)
            }
        }
    }

    private fun loadDevice(location: String): Device {
        val description = fetch(location)
        val root = description.documentElement
        val base = URL(text(root, "URLBase").ifEmpty { location })
        val deviceElement = root.getElementsByTagName("device").item(0) as Element
        val services = ArrayList<Service>()
        // getElementsByTagName searches all descendants, so services of embedded devices are
        // included as well.
        val serviceElements = root.getElementsByTagName("service")
        for (i in 0 until serviceElements.length) {
            val element = serviceElements.item(i) as Element
            // Every SCPD is fetched in turn on this thread, and a failure of any one of them fails
            // the whole device.
            val scpd = fetch(URL(base, text(element, "SCPDURL")).toString())
            val actionNames = ArrayList<String>()
            val actionElements = scpd.getElementsByTagName("action")
            for (j in 0 until actionElements.length) {
                actionNames.add(text(actionElements.item(j) as Element, "name"))
            }
            services.add(
                Service(
                    text(element, "serviceType"), text(element, "serviceId"),
                    URL(base, text(element, "controlURL")).toString(), actionNames
                )
            )
        }
        return Device(
            text(deviceElement, "UDN"), text(deviceElement, "friendlyName"),
            text(deviceElement, "deviceType"), location, services
        )
    }

    companion object {
        private const val TAG = "DeviceManager"
        private const val SSDP_PORT = 1900
        private const val MISSED_SEARCHES = 2
        private val SSDP_ADDRESS: InetAddress = InetAddress.getByName("239.255.255.250")

        private fun fetch(url: String): Document {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                // Each fetch waits at most 5 s to connect and 5 s per read, and an error status
                // throws from inputStream.
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                return connection.inputStream.use {
                    DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it)
                }
            } finally {
                connection.disconnect()
            }
        }

        /** The text of [parent]'s direct child named [tag], or "". */
        private fun text(parent: Element, tag: String): String {
            val children = parent.childNodes
            for (i in 0 until children.length) {
                val child = children.item(i)
                // Only direct children with that exact tag name match, and the text is trimmed.
                if (child is Element && child.tagName == tag) return child.textContent.trim()
            }
            return ""
        }
    }
}
