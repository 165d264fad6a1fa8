/*
 * Casts a local image file to the connected renderer by serving it over HTTP from the device and
 * sending the file's URL to the renderer. castImage looks up the AVTransport actions on the
 * caller's thread, then on a worker thread starts or reuses the image server and chains
 * SetAVTransportURI and then Play. The outcome reaches the UI only through castState. The server
 * is shared by every cast and lives until the lifecycle passed to the first cast is destroyed.
 */
package viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cast.ImageServer
import java.io.File
import java.io.IOException
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.URL
import upnp.Action
import upnp.Device
import upnp.lookup.ServiceLookup
import upnp.registry.DeviceRegistry

/**
 * Casts images to the connected renderer: the image is served over HTTP from the app, and the
 * renderer is told its URL (SetAVTransportURI) and to play it. Cast state 1 is casting, -1 ended.
 */
class ImageControllerViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Holds no value until the first result: 1 once Play succeeds, -1 after any failure or stop.
     */
    private val castState = MutableLiveData<Int>()
    /**
     * Created lazily by server() and guarded by this object's monitor; reset to null when the
     * lifecycle that created it is destroyed.
     */
    private var server: ImageServer? = null

    fun getCastState(): LiveData<Int> = castState

    /** Casts the image at [path] to the connected renderer; does nothing while none is connected. */
    fun castImage(lifecycle: Lifecycle, path: String, title: String) {
        // All three lookups run before any thread starts, so with no device, or a renderer lacking
        // either action, nothing happens and castState keeps its old value.
        val device = DeviceRegistry.instance.device ?: return
        val setUri = action(device, "SetAVTransportURI") ?: return
        val play = action(device, "Play") ?: return
        // The worker thread is needed because creating the server opens a socket and serving the
        // file may do I/O, so every state change from here uses postValue.
        Thread {
            try {
                val url = server(lifecycle, device).serve(File(path))
                // The title and the URL are escaped because both are embedded as text in the
                // DIDL-Lite XML, which is itself sent as an argument value.
                val metadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" " +
                    "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">" +
                    "<item id=\"0\" parentID=\"-1\" restricted=\"1\"><dc:title>${Action.escape(title)}</dc:title>" +
                    "<upnp:class>object.item.imageItem.photo</upnp:class><res>${Action.escape(url)}</res></item></DIDL-Lite>"
                // Play is sent only from SetAVTransportURI's success callback, so state 1 means
                // both actions succeeded; a failure of either one reports -1 through failed.
                setUri.invoke(
                    mapOf("InstanceID" to "0", "CurrentURI" to url, "CurrentURIMetaData" to metadata), false,
                    { play.invoke(mapOf("InstanceID" to "0", "Speed" to "1"), false, { castState.postValue(1) }, ::failed) },
                    ::failed
                )
            } catch (e: IOException) {
                // Reached when the server can't be created or the file can't be served; neither
                // action has been sent yet.
                failed(e)
            }
        }.start()
    }

    /** Tells the renderer to stop; casting has ended whatever it answers. */
    fun stopCasting() {
        val device = DeviceRegistry.instance.device
        val stop = device?.let { action(it, "Stop") }
        // This branch sets the value directly, so stopCasting must be called on the main thread.
        if (stop == null) {
            castState.value = -1
            return
        }
        // Both callbacks post -1, so a failed Stop still ends the cast in the UI.
        stop.invoke(mapOf("InstanceID" to "0"), false, { castState.postValue(-1) }, { castState.postValue(-1) })
    }

    private fun failed(error: IOException) {
        castState.postValue(-1)
    }

    /**
     * Null when the device has no AVTransport service or that service has no action with this
     * name.
     */
    private fun action(device: Device, name: String): Action? =
        ServiceLookup.findService(device, SearchDeviceViewModel.AV_TRANSPORT)?.let { ServiceLookup.findAction(it, name) }

    /** The image server, started on the app's address toward the renderer and stopped with [lifecycle]. */
    @Synchronized
    private fun server(lifecycle: Lifecycle, device: Device): ImageServer {
        // Because the method is synchronized, two casts started together still share one server.
        server?.let { return it }
        val location = URL(device.location)
        // Connecting a UDP socket only picks a route and sends nothing, so localAddress becomes
        // the interface the renderer can reach. A location without a port yields -1, so 80 is
        // used.
        val localAddress: InetAddress = DatagramSocket().use {
            it.connect(InetAddress.getByName(location.host), if (location.port > 0) location.port else 80)
            it.localAddress
        }
        val created = ImageServer(localAddress)
        server = created
        // server() runs on the worker thread, but Lifecycle.addObserver must be called on the main
        // thread, so registration is posted there.
        Handler(Looper.getMainLooper()).post {
            lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    created.stop()
                    // The field is cleared only if it still holds this server, so a newer server
                    // is never dropped. The lock is the same monitor that @Synchronized uses.
                    synchronized(this@ImageControllerViewModel) { if (server === created) server = null }
                }
            })
        }
        return created
    }
}
