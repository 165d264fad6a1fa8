/*
 * Shows a chosen image and casts it to a device through ImageControllerViewModel. The image comes
 * from MediaHelper's current media, which the "media_path" extra or an image picked from the
 * options menu can replace. Each loadImage call displays the image with Glide and schedules
 * startCasting on a main-thread Handler 300 ms later; onDestroy removes those pending runs. The
 * screen closes when the view model reports cast state -1 or when the network is no longer Wi-Fi.
 */
package com.fenvaro.ui.cast.ui.activity.controller

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import base.BaseActivity
import com.bumptech.glide.Glide
import com.fenvaro.ui.cast.ui.activity.search.SearchDeviceActivity
import helper.MediaHelper
import network.NetworkState
import resource.R
import tool.ActivityResultHelper
import tool.PathUtils
import app.music.AdManager as AdHelper
import app.player.ads.AdManager
import util.StatusBarUtils
import viewmodel.ImageControllerViewModel

class ImageControllerActivity : BaseActivity(), View.OnClickListener {

    private val viewModel: ImageControllerViewModel by viewModels()

    private lateinit var imageView: AppCompatImageView
    private lateinit var stopView: AppCompatImageView
    private lateinit var bottomAdLayout: FrameLayout

    private lateinit var activityResultLauncher: ActivityResultHelper

    /**
     * Created in initData and cleared in onDestroy; while it is null, loadImage schedules no cast.
     */
    private var handler: Handler? = null
    /**
     * One shared Runnable instance, so a single removeCallbacks call in onDestroy drops every
     * pending post of it.
     */
    private var updateRunnable: Runnable = Runnable { startCasting() }

    override fun getLayoutId(): Int {
        return R.layout.activity_image_controller
    }

    override fun initStatusBar(isSystemDarkMode: Boolean) {
        StatusBarUtils.setSystemBars(
            this,
            true,
            Color.BLACK,
            true,
            Color.BLACK,
            false
        )
    }

    override fun initData() {
        super.initData()
        activityResultLauncher = ActivityResultHelper.register(this)
        handler = Handler(Looper.getMainLooper())
        // A non-null extra replaces the current media; without it the screen reuses the media
        // MediaHelper already holds.
        intent.getStringExtra("media_path")?.let { MediaHelper.setCurrentMedia(MediaHelper.createMediaInfo(this, it)) }

        loadImage()
    }

    override fun initListener() {
        super.initListener()
        stopView.setOnClickListener(this)

        // Only code -1 closes the screen; null and every other code are ignored.
        viewModel.getCastState().observe(this) { code ->
            if (code != null && code == -1) {
                finish()
            }
        }
    }

    override fun initView() {
        super.initView()
        imageView = findViewById(R.id.image)
        stopView = findViewById(R.id.stop_iv)
        bottomAdLayout = findViewById(R.id.google_bottom_ad_fl)
        AdHelper.showNativeAd(this, bottomAdLayout, true)
    }

    override fun onNetworkStateChanged(networkState: NetworkState) {
        super.onNetworkStateChanged(networkState)
        // Any state other than WIFI, including other connected types, ends the screen.
        if (networkState != NetworkState.WIFI) {
            showToast("The network has been disconnected.")
            finish()
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.stop_iv) {
            // The stop button only asks the view model to stop; this screen closes itself only
            // through the -1 cast state observed in initListener.
            viewModel.stopCasting()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_image_controller, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any cast still waiting in the queue, so none runs after the activity is
        // destroyed.
        handler?.removeCallbacks(updateRunnable)
        handler = null
        AdHelper.loadBanner(bottomAdLayout, true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.select_image) {
            // From Android 13 (TIRAMISU), reading images needs READ_MEDIA_IMAGES instead of
            // READ_EXTERNAL_STORAGE.
            val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Manifest.permission.READ_MEDIA_IMAGES
            } else {
                Manifest.permission.READ_EXTERNAL_STORAGE
            }
            // The permission is only checked; when it is missing the user sees a toast and no
            // permission request is made.
            if (ContextCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED
            ) {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                // A successful pick becomes the current media, and loadImage then shows it and
                // schedules a new cast.
                activityResultLauncher.launch(intent) { activityResult ->
                    if (activityResult.resultCode == RESULT_OK && activityResult.data != null) {
                        val path = PathUtils.getPath(this, activityResult.data?.data)
                        MediaHelper.setCurrentMedia(MediaHelper.createMediaInfo(this, path))
                        loadImage()
                    }
                }
            } else {
                showToast("Please enable storage permissions!")
            }
        } else if (id == R.id.cast_device) {
            // The device search is started from the callback given to
            // AdManager.finishWithCallback, with clear_media_data passed as false.
            AdManager.finishWithCallback(this) {
                val intent = Intent(this, SearchDeviceActivity::class.java)
                intent.putExtra("clear_media_data", false)
                intent.putExtra("theme_dark", isDarkTheme())
                activityResultLauncher.launch(intent) { activityResult ->
                    if (activityResult.resultCode == RESULT_OK) {
                        loadImage()
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun startCasting() {
        // Does nothing when there is no current media; otherwise it passes that media's path and
        // title to the view model together with this lifecycle.
        MediaHelper.getCurrentMedia()?.let { mediaInfo ->
            viewModel.castImage(lifecycle, mediaInfo.path, mediaInfo.title)
        }
    }

    private fun loadImage() {
        // The cast is posted before the image loads, and each call queues its own run of the same
        // Runnable 300 ms ahead.
        handler?.postDelayed(updateRunnable, 300)

        // imageView is lateinit, so initView must have bound it before initData calls loadImage
        // while media is current.
        MediaHelper.getCurrentMedia()?.let { mediaInfo ->
            title = mediaInfo.title
            Glide.with(this)
                .load(mediaInfo.path)
                .into(imageView)
        }
    }

    companion object ActivityLauncher {

        /**
         * A null path reaches initData as a null extra, so the screen shows the media already
         * current in MediaHelper; theme_dark is always set to true.
         */
        fun launch(activity: Activity, path: String? = null) {
            activity.startActivity(
                Intent(activity, ImageControllerActivity::class.java)
                    .putExtra("media_path", path).putExtra("theme_dark", true)
            )
        }
    }
}
