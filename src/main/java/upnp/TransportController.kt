/*
 * Wraps a device manager that a factory creates, starting it on construction and forwarding its
 * device added and removed events to the registered listeners. An optional polling coroutine asks
 * the manager to rescan once a second while the controller is running. connectDevice probes a
 * device through its AVTransport GetTransportInfo action, racing the reply against a timer that
 * gives up after 31 seconds; whichever outcome comes first delivers the callback on the main
 * dispatcher. release stops polling, notifies listeners, cancels the timer and stops the manager,
 * and destroy also drops every listener.
 */
package upnp

import android.util.Log
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import upnp.lookup.ServiceLookup
import upnp.registry.DeviceRegistry

class TransportController {

    /**
     * Start time of the latest connectDevice call; every timeout task compares against it, so a
     * new call restarts the 31-second window for tasks still scheduled on the shared timer.
     */
    private var lastSeen: Long = 0
    private var timer: Timer? = null
    private var deviceManager: DeviceManager? = null
    private val listeners = ArrayList<DeviceListener>()
    private val running = AtomicBoolean()
    private val polling = AtomicBoolean()
    private var pollJob: Job? = null

    /**
     * Forwards manager events to each listener in the order the listeners were added.
     */
    private val managerListener = object : DeviceManager.Listener {
        override fun onDeviceAdded(device: Device) {
            for (listener in listeners) listener.onDeviceFound(device)
        }

        override fun onDeviceRemoved(device: Device) {
            for (listener in listeners) listener.onDeviceLost(device)
        }
    }


    interface DeviceListener {
        fun onDeviceFound(device: Device)
        fun onDeviceLost(device: Device)
        fun onReleased()
    }

    private fun cancelTimer() {
        timer?.cancel()
        timer?.purge()
        timer = null
    }

    /**
     * A running controller is released first, so the old manager is stopped and listeners get
     * onReleased before the new manager is built; the listener is attached before start is called.
     */
    private fun initialize() {

        if (running.get()) {
            release()
        }

        running.set(true)

        val manager = DeviceManagerFactory.instance().create()
        manager.addListener(managerListener)
        manager.initialize()
        manager.start()
        deviceManager = manager
    }

    /**
     * Does nothing after release, or when there is no manager.
     */
    private fun refreshDevice() {
        if (!running.get()) return
        deviceManager?.apply {
            rescan()
        }
    }

    private fun release() {
        // getAndSet makes release run once; a second call returns here without notifying listeners
        // again.
        if (!running.getAndSet(false)) return
        stopPolling()
        for (listener in listeners) {
            listener.onReleased()
        }
        cancelTimer()
        deviceManager?.apply {
            synchronized(this) {
                stop()
            }
        }
        deviceManager = null
    }

    init {
        initialize()
    }

    fun addListener(listener: DeviceListener) {
        // Adding the same listener twice has no effect.
        if (listeners.contains(listener)) return
        listeners.add(listener)
    }

    fun stopTimer() {
        cancelTimer()
    }

    fun connectDevice(device: Device, callback: (Boolean) -> Unit) {
        lastSeen = System.currentTimeMillis()
        // The timeout or the device's answer, whichever comes first, decides; the other is dropped.
        val decided = AtomicBoolean(false)
        // One Timer is created lazily and shared by all connectDevice calls, so cancelTimer also
        // ends other calls' pending timeouts.
        if (timer == null)
            timer = Timer()
        // Give up when no answer has arrived within 31 seconds
        timer?.schedule(object : TimerTask() {
            override fun run() {
                if (System.currentTimeMillis() - lastSeen >= 31000 && decided.compareAndSet(false, true)) {
                    CoroutineScope(Dispatchers.Main).launch {
                        callback(false)
                    }
                    cancelTimer()
                }
            }
        }, 0, 1000)
        val avTransportServiceId = "urn:upnp-org:serviceId:AVTransport"
        val avTransportService = ServiceLookup.findService(device, avTransportServiceId)
        // Cancelling the timer here stops the timeout task, so the callback is still delivered
        // only once.
        if (avTransportService == null) {
            // Service not found, return false.
            cancelTimer()
            CoroutineScope(Dispatchers.Main).launch {
                callback(false)
            }
            return
        }

        val action = ServiceLookup.findAction(avTransportService, "GetTransportInfo")
        if (action == null) {
            // Action not found, return false.
            cancelTimer()
            CoroutineScope(Dispatchers.Main).launch {
                callback(false)
            }
            return
        }

        Log.d("Jdoe", "connectDevice: device -> $device.....")

        // Invoke action to get the transport info of the device
        action.invoke(
            mapOf("InstanceID" to "0"),
            true,
            { result: Map<String, String> ->
                if (!decided.compareAndSet(false, true)) return@invoke

                Log.d("Jdoe", "service GetTransportInfo result -> $result")

                // A reply without CurrentTransportStatus counts as a failed connection.
                if (result.isNullOrEmpty() || !result.containsKey("CurrentTransportStatus")) {
                    // Response is empty or CurrentTransportStatus not found, return false.
                    cancelTimer()
                    CoroutineScope(Dispatchers.Main).launch {
                        callback(false)
                    }
                    return@invoke
                }

                // Any status other than ERROR_OCCURRED counts as connected, for example "OK".
                val isConnected =
                    result["CurrentTransportStatus"] != "ERROR_OCCURRED"

                if (isConnected) {
                    cancelTimer()
                    CoroutineScope(Dispatchers.Main).launch {
                        // The device is registered before the callback runs, so the caller sees it
                        // already registered.
                        DeviceRegistry.instance.register(device)
                        callback(true)
                    }
                } else {
                    cancelTimer()
                    CoroutineScope(Dispatchers.Main).launch {
                        callback(false)
                    }
                }
            },
            { error: IOException ->
                if (!decided.compareAndSet(false, true)) return@invoke
                Log.d("Jdoe", "service GetTransportInfo error -> $error")
                cancelTimer()
                CoroutineScope(Dispatchers.Main).launch {
                    callback(false)
                }
            })
    }


    fun destroy() {
        release()
        listeners.clear()
    }

    /**
     * Polling starts again afterwards even if it was not running before restart.
     */
    fun restart() {
        stopPolling()
        deviceManager?.run {
            stop()
            start()
        }
        startPolling()
    }

    fun removeListener(listener: DeviceListener) {
        listeners.remove(listener)
    }

    fun startPolling() {
        // Clears the flag and cancels any earlier polling job so only one loop keeps running.
        if (polling.getAndSet(false)) {
            stopPolling()
        }

        pollJob = CoroutineScope(Dispatchers.IO).launch {
            // The flag is set inside the coroutine, so the loop begins once the job starts on the
            // IO dispatcher.
            polling.set(true)
            while (polling.get()) {
                refreshDevice()
                delay(1000)
            }
        }
    }

    fun stopPolling() {
        polling.set(false)
        // Cancelling the job ends a loop that is waiting in delay without waiting for the flag
        // check.
        pollJob?.cancel()
    }

}
