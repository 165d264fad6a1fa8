/*
 * Shows a screen that searches the current Wi-Fi network for cast devices and connects to one of
 * them. The view model reports found devices, removed devices, search errors and connection states
 * through LiveData. Observers set up in initListener add each device, after a one-second delay, to
 * one of two RecyclerViews (the available list or the more list), and switch each list with its
 * empty-state tip. Network state is read again on every onResume: Wi-Fi restarts the search, and
 * any other state stops it and shows the Wi-Fi-off banner. A connection state of 1 closes the
 * screen with RESULT_OK.
 */
package com.fenvaro.ui.cast.ui.activity.search

import android.view.View
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import base.BaseActivity
import base.BaseRecyclerAdapter
import cast.CastManager
import com.fenvaro.tools.xpopup.core.BasePopupView
import com.fenvaro.ui.cast.R
import com.fenvaro.ui.cast.widget.popup.ConnectingPopup
import device.CastDevice
import app.music.AdManager as AdHelper
import app.player.ads.AdManager
import helper.RecyclerViewHelper
import network.NetworkState
import networkutil.NetworkUtils
import utils.IntentUtils
import utils.WifiUtils
import viewmodel.SearchDeviceViewModel

/**
 * 搜索设备界面
 *
 */
class SearchDeviceActivity : BaseActivity(), View.OnClickListener {
    private lateinit var wifiLayout: LinearLayoutCompat
    private lateinit var wifiIv: AppCompatImageView
    private lateinit var wifiNameTv: AppCompatTextView
    private lateinit var wifiBgIv: AppCompatImageView
    private lateinit var wifiDescTv: AppCompatTextView
    private lateinit var deviceListLayout: FrameLayout
    private lateinit var searchLayout: FrameLayout
    private lateinit var connectContainerLayout: ConstraintLayout
    private lateinit var connectTipLayout: LinearLayoutCompat
    private lateinit var connectTopLayout: LinearLayoutCompat
    private lateinit var deviceAvailableNoTipTv: AppCompatTextView
    private lateinit var deviceMoreNoTipTv: AppCompatTextView
    private lateinit var connectDeviceAvailableListView: RecyclerView
    private lateinit var connectDeviceMoreListView: RecyclerView
    private lateinit var googleBottomAdFl: FrameLayout
    /**
     * Holds the connecting popup shown for state 0, so that state 1 or -1 can dismiss it later.
     */
    private var loadingPopup: BasePopupView? = null

    /**
     * Set when a row is tapped, before connect is called, so the popup created for state 0 can
     * show the chosen device's name.
     */
    private var selectedDeviceName: String? = null
    private val viewModel by viewModels<SearchDeviceViewModel>()
    /**
     * Set only by onNetworkStateChanged, and read by onClick to ignore refresh taps while Wi-Fi is
     * off.
     */
    private var wifiConnected: Boolean = false


    override fun getLayoutId(): Int {
        return R.layout.activity_search_device
    }

    override fun initData() {
        super.initData()
        // Search also starts again from onNetworkStateChanged when onResume finds Wi-Fi, so
        // startSearch can run more than once at launch.
        viewModel.startSearch(lifecycle)
    }

    override fun initListener() {
        super.initListener()
        // These views are lateinit fields bound in initView, so initView must run before this
        // method or the access throws UninitializedPropertyAccessException.
        wifiLayout.setOnClickListener(this)
        searchLayout.setOnClickListener(this)
        viewModel.availableDeviceLiveData()
            .observe(this) { availableDevice ->
                wifiDescTv.visibility = View.INVISIBLE
                // The list layout is revealed at once, but the row is only added one second later,
                // in the posted block.
                showDeviceListLayout()
                deviceListLayout.postDelayed({
                    // Compares the whole CastDevice with equals, while row binding compares
                    // deviceId. A device that equals the connected one goes to position 0, and any
                    // other device is added at the end.
                    if (CastManager.getConnectedDevice() == availableDevice) {
                        RecyclerViewHelper.insertItem(connectDeviceAvailableListView, 0, availableDevice)
                    } else {
                        RecyclerViewHelper.addItem(connectDeviceAvailableListView, availableDevice)
                    }
                    // Runs after the add so that the list and its empty tip reflect the new item
                    // count.
                    updateAvailableVisibility()
                }, 1000)
            }
        viewModel.moreDeviceLiveData()
            .observe(this) { device ->
                wifiDescTv.visibility = View.INVISIBLE
                showDeviceListLayout()
                deviceListLayout.postDelayed({
                    // Devices in this feed go only to the second list and are never placed first.
                    RecyclerViewHelper.addItem(connectDeviceMoreListView, device)
                    updateMoreVisibility()
                }, 1000)
            }
        viewModel.removedDeviceLiveData().observe(this) { device ->
            RecyclerViewHelper.removeItem(connectDeviceAvailableListView, device)
            // A removed device is passed to both lists, because this feed does not say which list
            // holds it; both visibility checks then run again.
            RecyclerViewHelper.removeItem(connectDeviceMoreListView, device)
            updateAvailableVisibility()
            updateMoreVisibility()
        }
        viewModel.searchErrorLiveData().observe(this) {
            // Shows the unavailable message and hides the lists, but does not call stopSearch.
            wifiDescTv.text = getString(R.string.cast2_wifi_unavailable)
            wifiDescTv.visibility = View.VISIBLE
            deviceListLayout.visibility = View.GONE
        }
        // -1: timed out, 0: connecting, 1: connected
        viewModel.connectStateLiveData().observe(this) { type ->
            if (type == null || type != -1) {
                // Worked cases: -1 dismisses the popup and shows the timeout toast, 0 opens a new
                // popup, and 1 dismisses the popup and finishes after 600 ms. Null or any other
                // value, for example 2, passes through all three checks and does nothing.
                if (type == null || type != 0) {
                    if (type != null && type == 1) {
                        loadingPopup?.dismiss()
                        toolbar?.postDelayed({
                            // finishWithResult is passed as the callback to
                            // AdManager.finishWithCallback, so RESULT_OK is set only when that
                            // callback runs.
                            AdManager.finishWithCallback(this) { finishWithResult() }
                        }, 600)
                    }
                } else {
                    // Cancelling the popup calls viewModel.cancelConnect; the returned popup is
                    // stored so a later state can dismiss it.
                    loadingPopup = ConnectingPopup.create(
                        this, selectedDeviceName
                    ) { viewModel.cancelConnect() }.show()
                }
            } else {
                loadingPopup?.dismiss()
                showToast(getString(R.string.cast2_connect_timeout))
            }
        }
    }

    override fun initView() {
        super.initView()
        wifiLayout = findViewById(R.id.wifi_layout)
        wifiIv = findViewById(R.id.wifi_iv)
        wifiNameTv = findViewById(R.id.wifi_name_tv)
        wifiBgIv = findViewById(R.id.wifi_bg_iv)
        wifiDescTv = findViewById(R.id.wifi_desc_tv)
        deviceListLayout = findViewById(R.id.device_list_layout)
        searchLayout = findViewById(R.id.search_layout)
        connectContainerLayout = findViewById(R.id.connect_container_layout)
        connectTipLayout = findViewById(R.id.connect_tip_layout)
        connectTopLayout = findViewById(R.id.connect_top_layout)
        deviceAvailableNoTipTv = findViewById(R.id.device_available_no_tip_tv)
        deviceMoreNoTipTv = findViewById(R.id.device_more_no_tip_tv)
        connectDeviceAvailableListView = findViewById(R.id.connect_device_available_list_view)
        connectDeviceMoreListView = findViewById(R.id.connect_device_more_list_view)
        googleBottomAdFl = findViewById(R.id.google_bottom_ad_fl)
        connectDeviceAvailableListView.layoutManager =
            RecyclerViewHelper.linearLayoutManager(connectDeviceAvailableListView)
        connectDeviceAvailableListView.adapter = BaseRecyclerAdapter(R.layout.item_search_device,
            { itemView: View, item: CastDevice, _: Int ->
                val deviceName = item.deviceName()
                itemView.findViewById<AppCompatTextView>(R.id.device_name_tv).text = deviceName
                // The check mark on a row shows only when a connected device exists and its
                // deviceId matches this item's; otherwise the check mark is hidden.
                if (CastManager.getConnectedDevice() != null) {
                    itemView.findViewById<FrameLayout>(R.id.device_select_fl).visibility =
                        if (item.deviceId() == CastManager.getConnectedDevice()?.deviceId()) View.VISIBLE else View.GONE
                } else {
                    itemView.findViewById<FrameLayout>(R.id.device_select_fl).visibility = View.GONE
                }
                // The intent extra defaults to true when the caller did not set clear_media_data.
                itemView.setOnClickListener {
                    selectedDeviceName = deviceName
                    viewModel.connect(
                        item, this.intent.getBooleanExtra("clear_media_data", true)
                    )
                }
                val button = itemView.findViewById<FrameLayout>(R.id.device_select_fl)
                button.setOnClickListener {
                    // Only rows in the available list wire this button. Clearing the connected
                    // device hides this row's check mark at once; other rows keep their state
                    // until they are bound again.
                    CastManager.setConnectedDevice(null)
                    button.visibility = View.GONE
                    showToast(getString(R.string.cast2_screen_projection_interrupt))
                }
            })
        connectDeviceMoreListView.layoutManager =
            RecyclerViewHelper.linearLayoutManager(connectDeviceMoreListView)
        connectDeviceMoreListView.adapter = BaseRecyclerAdapter(R.layout.item_search_device,
            { itemView: View, item: CastDevice, _: Int ->
                val deviceName = item.deviceName()
                itemView.findViewById<AppCompatTextView>(R.id.device_name_tv).text = deviceName
                // Same binding as the available list, except that the select button gets no click
                // handler here.
                if (CastManager.getConnectedDevice() != null) {
                    itemView.findViewById<FrameLayout>(R.id.device_select_fl).visibility =
                        if (item.deviceId() == CastManager.getConnectedDevice()?.deviceId()) View.VISIBLE else View.GONE
                } else {
                    itemView.findViewById<FrameLayout>(R.id.device_select_fl).visibility = View.GONE
                }
                itemView.setOnClickListener {
                    selectedDeviceName = deviceName
                    viewModel.connect(
                        item, this.intent.getBooleanExtra("clear_media_data", true)
                    )
                }
            })
        // The bottom ad container is filled once the views and both lists are set up.
        AdHelper.showNativeAd(this, googleBottomAdFl, true)
    }

    override fun onNetworkStateChanged(type: NetworkState) {
        if (NetworkState.WIFI == type) {
            // Wi-Fi on: records the state, shows the on icons and the network name, and removes
            // the banner's click handler so tapping it no longer opens the network picker.
            wifiConnected = true
            wifiDescTv.visibility = View.INVISIBLE
            wifiBgIv.setImageResource(R.drawable.cast2_bg_wifi_on)
            wifiIv.setImageResource(R.drawable.cast2_ic_wifi_on)
            wifiNameTv.text = WifiUtils.getWifiName(this)
            wifiLayout.setOnClickListener(null)
            viewModel.startSearch(lifecycle)
        } else {
            // Any state other than WIFI counts as off. The banner click handler is restored so the
            // user can pick a network, and the search is stopped.
            wifiConnected = false
            wifiDescTv.visibility = View.VISIBLE
            deviceListLayout.visibility = View.GONE
            wifiBgIv.setImageResource(R.drawable.cast2_bg_wifi_off)
            wifiIv.setImageResource(R.drawable.cast2_ic_wifi_off)
            wifiNameTv.text = getString(R.string.cast2_wifi_off_name)
            wifiDescTv.text = getString(R.string.cast2_wifi_off_desc)
            wifiLayout.setOnClickListener(this)
            viewModel.stopSearch()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.wifi_layout -> {
                // Opens the system Wi-Fi picker through the intent action string. On return,
                // onResume checks the network state again.
                IntentUtils.startAction(this, "android.net.wifi.PICK_WIFI_NETWORK")
            }

            R.id.search_layout -> {
                // A refresh while off does nothing. While on, both lists are emptied and the list
                // layout is hidden until the next device arrives and showDeviceListLayout reveals
                // it again.
                if (wifiConnected) {
                    wifiDescTv.text = getString(R.string.cast2_connecting_tip)
                    wifiDescTv.visibility = View.VISIBLE
                    showConnectingLayout()
                    RecyclerViewHelper.clearItems(connectDeviceAvailableListView)
                    RecyclerViewHelper.clearItems(connectDeviceMoreListView)
                    viewModel.refreshSearch()
                }
            }
        }
    }

    private fun updateAvailableVisibility() {
        // With zero items, the list is hidden and its "no device" tip is shown; with one or more
        // items, the reverse.
        if (RecyclerViewHelper.getItemCount(connectDeviceAvailableListView) > 0) {
            connectDeviceAvailableListView.visibility = View.VISIBLE
            deviceAvailableNoTipTv.visibility = View.GONE
        } else {
            connectDeviceAvailableListView.visibility = View.GONE
            deviceAvailableNoTipTv.visibility = View.VISIBLE
        }
    }

    private fun updateMoreVisibility() {
        // Same rule as updateAvailableVisibility, applied to the more list and its tip.
        if (RecyclerViewHelper.getItemCount(connectDeviceMoreListView) > 0) {
            connectDeviceMoreListView.visibility = View.VISIBLE
            deviceMoreNoTipTv.visibility = View.GONE
        } else {
            connectDeviceMoreListView.visibility = View.GONE
            deviceMoreNoTipTv.visibility = View.VISIBLE
        }
    }

    private fun finishWithResult() {
        // The result is set before the back dispatch so the caller receives RESULT_OK when the
        // back handling ends the activity.
        setResult(RESULT_OK)
        onBackPressedDispatcher.onBackPressed()
    }

    // Anchors the tip layout below the top layout and hides the device list
    private fun showConnectingLayout() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(connectContainerLayout)
        // The tip's top is pinned to the top layout's bottom.
        constraintSet.connect(connectTipLayout.id, ConstraintSet.TOP, connectTopLayout.id, ConstraintSet.BOTTOM)
        // beginDelayedTransition must be called before applyTo so that the constraint change is
        // animated rather than applied instantly.
        TransitionManager.beginDelayedTransition(connectContainerLayout)
        constraintSet.applyTo(connectContainerLayout)
        deviceListLayout.visibility = View.GONE
    }

    // Anchors the tip layout below the device list and shows the list
    private fun showDeviceListLayout() {
        // The guard skips the constraint change and transition when the list is already visible,
        // so a stream of found devices does not restart the animation.
        if (deviceListLayout.visibility != View.VISIBLE) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(connectContainerLayout)
            // The tip's top is pinned to the device list's bottom.
            constraintSet.connect(connectTipLayout.id, ConstraintSet.TOP, deviceListLayout.id, ConstraintSet.BOTTOM)
            TransitionManager.beginDelayedTransition(connectContainerLayout)
            constraintSet.applyTo(connectContainerLayout)
            deviceListLayout.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, including after the Wi-Fi picker, so the banner and
        // search state follow the current network.
        onNetworkStateChanged(NetworkUtils.getNetworkState(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passes the bottom ad container to AdHelper.loadBanner with true, after the base class
        // has run its teardown.
        AdHelper.loadBanner(googleBottomAdFl, true)
    }
}
