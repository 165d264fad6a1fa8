/*
 * Runs the UPnP device search and the connection to a renderer for the search screen. startSearch
 * creates a TransportController at most once per lifecycle and forwards the devices it finds to
 * LiveData on the main thread. Devices with an AVTransport service go to the available list and
 * all others go to the "more" list. connect() numbers each attempt so that only the latest answer
 * changes connectState, and cancelConnect makes any pending answer stale.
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
import device.CastDevice
import helper.MediaHelper
import prefs.PreferenceStore
import upnp.Device
import upnp.DeviceManagerFactory
import upnp.TransportController
import upnp.lookup.ServiceLookup

/**
 * Runs the device search for the search screen: devices with an AVTransport service are the
 * available renderers, other devices the "more" list; connect() checks a renderer and makes it
 * the connected device (connect state 0 connecting, 1 connected, -1 failed or timed out).
 */
class SearchDeviceViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Each LiveData carries one device per event; observers add it to their list rather than
     * replacing the list.
     */
    private val availableDevice = MutableLiveData<CastDevice>()
    private val moreDevice = MutableLiveData<CastDevice>()
    private val removedDevice = MutableLiveData<CastDevice>()
    private val searchError = MutableLiveData<Throwable>()
    private val connectState = MutableLiveData<Int>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var controller: TransportController? = null
    /**
     * Increases with every connect and cancel; only a callback whose number matches it is applied.
     */
    private var connectAttempt = 0

    private val deviceListener = object : TransportController.DeviceListener {
        override fun onDeviceFound(device: Device) {
            // The list is chosen on the listener's thread, but the value is posted to the main
            // thread because setValue must run there.
            val target = if (ServiceLookup.findService(device, AV_TRANSPORT) != null) availableDevice else moreDevice
            mainHandler.post { target.value = CastDevice(device) }
        }

        override fun onDeviceLost(device: Device) {
            mainHandler.post { removedDevice.value = CastDevice(device) }
        }

        override fun onReleased() {}
    }

    fun availableDeviceLiveData(): LiveData<CastDevice> = availableDevice

    fun moreDeviceLiveData(): LiveData<CastDevice> = moreDevice

    fun removedDeviceLiveData(): LiveData<CastDevice> = removedDevice

    fun searchErrorLiveData(): LiveData<Throwable> = searchError

    fun connectStateLiveData(): LiveData<Int> = connectState

    /** Starts (or resumes) searching; the search ends when [lifecycle] is destroyed. */
    fun startSearch(lifecycle: Lifecycle) {
        if (controller == null) {
            // The unicast address is read again each time a controller is created, before it is
            // constructed; the default "" means none.
            DeviceManagerFactory.instance().searchAddress =
                PreferenceStore.get(getApplication(), SEARCH_ADDRESS_KEY, "") as String
            // If construction fails, the error is published and no controller is kept, so the next
            // call tries again.
            val created = try {
                TransportController()
            } catch (e: Exception) {
                searchError.value = e
                return
            }
            created.addListener(deviceListener)
            controller = created
            // Destroying the lifecycle tears the controller down. The field is cleared only if it
            // still holds this controller, so a replacement survives.
            lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    created.destroy()
                    if (controller === created) controller = null
                }
            })
        }
        // Runs for both a new controller and an existing one; it does nothing when construction
        // failed.
        controller?.startPolling()
    }

    fun stopSearch() {
        controller?.stopPolling()
    }

    fun refreshSearch() {
        controller?.restart()
    }

    fun connect(device: CastDevice, clearMediaData: Boolean) {
        val transportController = controller ?: return
        // For example, connect(A) gets 1 and connect(B) gets 2; when A answers afterwards, 1 != 2
        // and the answer is ignored.
        val attempt = ++connectAttempt
        connectState.value = 0
        // The callback sets the value directly, which LiveData allows only on the main thread.
        transportController.connectDevice(device.device) { connected ->
            if (attempt == connectAttempt) {
                // A connected device is already registered as the cast target by the controller.
                if (connected && clearMediaData) MediaHelper.setCurrentMedia(null)
                connectState.value = if (connected) 1 else -1
            }
        }
    }

    /** Stops waiting for the pending connect; its answer is then ignored. */
    fun cancelConnect() {
        // The number changes without a new attempt, so the pending callback no longer matches and
        // is dropped.
        connectAttempt++
        controller?.stopTimer()
    }

    companion object {
        /**
         * Also used by ImageControllerViewModel to find the renderer's transport actions.
         */
        const val AV_TRANSPORT = "urn:upnp-org:serviceId:AVTransport"
        /** A "host:port" that device searches also go to by unicast; empty for none. */
        const val SEARCH_ADDRESS_KEY = "cast_search_address"
    }
}
