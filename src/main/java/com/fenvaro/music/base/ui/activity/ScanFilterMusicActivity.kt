/*
 * Runs a music scan screen that filters songs by a minimum duration in seconds, then hands the
 * found count to a folder step. Pressing start sets the ViewModel's scanning flag, and the
 * scanning-state observer then starts the Lottie animations and launches
 * ScanFilterViewModel.scanMusic. The music-list observer replays the results one song at a time as
 * a counter and title, and the last song, or an empty list, stops the scan. It then shows an ad
 * through AdManager.finishWithCallback before opening ScanFilterFolderActivity. A broadcast with
 * the action scan_filter_update_music closes the screen.
 */
package com.fenvaro.music.base.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.fenvaro.music.base.R
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import app.music.AdManager as AdHelper
import app.player.ads.AdManager
import app.player.ads.AdManager.AdCallback
import util.DisplayUtil as DensityUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import model.Song
import popup.DurationPopupWindow
import util.ScanPrefs
import util.ThemeAdHelper
import util.ViewUtils
import viewmodel.ScanFilterViewModel

class ScanFilterMusicActivity : AppCompatActivity(), DurationPopupWindow.OnDurationSelectedListener {

    /**
     * Created on the first tap on the duration label and reused after that; resetScanState clears
     * it.
     */
    private var durationPopup: DurationPopupWindow? = null
    /**
     * Filter length in seconds, loaded from ScanPrefs and replaced by popup choices; it is read
     * when a scan starts and when the folder step opens.
     */
    private var durationSeconds: Int = 0
    /**
     * Character index in the scanned_num pattern where its first argument begins, so the color and
     * size spans land on the number.
     */
    private var numberPosition: Int = 0
    /**
     * Set by the start button; an empty result list ends the scan and opens the folder step only
     * once this is true.
     */
    private var scanRequested: Boolean = false
    private lateinit var scanningNum: AppCompatTextView
    private lateinit var logoView: LottieAnimationView
    private lateinit var scanTip: AppCompatTextView
    private lateinit var bottomTip: AppCompatTextView
    private lateinit var startScan: AppCompatTextView
    private lateinit var scanningTip: AppCompatTextView
    private lateinit var scanningProgressText: AppCompatTextView
    private lateinit var durationFilterTitle: AppCompatTextView
    private lateinit var scanView: LottieAnimationView
    private lateinit var back: AppCompatImageView
    private lateinit var popupBg: View
    /**
     * Fetched through ViewModelProvider on first use, so scan state and results live in the
     * ViewModel rather than in this activity.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(ScanFilterViewModel::class.java) }

    private lateinit var duration: AppCompatTextView
    private lateinit var durationFilterSub: AppCompatTextView
    private lateinit var adView: ViewGroup
    private lateinit var receiver: ScanStatusReceiver

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, ScanFilterMusicActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Sets the layout and binds every lateinit view except adView and receiver; it must run before
     * any method that touches these views.
     */
    private fun bindViews() {
        setContentView(R.layout.activity_scan_filter_music)
        duration = findViewById(R.id.duration)
        scanView = findViewById(R.id.scan_view)
        logoView = findViewById(R.id.logo_view)
        startScan = findViewById(R.id.start_scan)
        popupBg = findViewById(R.id.popup_bg)
        back = findViewById(R.id.back)
        scanningProgressText = findViewById(R.id.scanning_progress_text)
        bottomTip = findViewById(R.id.bottom_tip)
        scanningNum = findViewById(R.id.scanning_num)
        scanningTip = findViewById(R.id.scanning_tip)
        scanTip = findViewById(R.id.scan_tip)
        durationFilterTitle = findViewById(R.id.duration_filter_title)
        durationFilterSub = findViewById(R.id.duration_filter_sub)
    }

    private fun applySystemBarColors() {
        window.statusBarColor =
            ResourcesCompat.getColor(resources, R.color.scan_bar_color, null)
        window.navigationBarColor =
            ResourcesCompat.getColor(resources, R.color.scan_bar_color, null)
    }

    private fun initPlaceholder() {
    }


    private fun initAdView() {
        adView = findViewById(R.id.ad_container)
        AdHelper.showNativeAd(this, findViewById(R.id.ad_container), true)
    }




    /**
     * On API 33 and later the overload with an export flag is used, since older releases lack it;
     * the receiver is unregistered in onDestroy.
     */
    private fun registerScanReceiver() {
        receiver = ScanStatusReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("scan_filter_update_music")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                receiver,
                intentFilter, Context.RECEIVER_EXPORTED
            )
        } else {
            registerReceiver(receiver, intentFilter)
        }
    }


    /**
     * bindViews must come before initAdView and initDuration, since both read the views it binds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applySystemBarColors()

        bindViews()

        initAdView()

        initDuration()

        initPlaceholder()
        setupListeners()
        registerScanReceiver()

    }


    /**
     * The start button listener set here is replaced by handleScanningStart and handleScanIdle as
     * the scan state changes.
     */
    private fun setupListeners() {
        startScan.setOnClickListener { startScan() }
        duration.setOnClickListener {
            if (durationPopup == null) {
                durationPopup = DurationPopupWindow(this)
                durationPopup?.setOnDurationSelectedListener(this)
            }
            // Fades in the dimming view behind the popup over 500 ms; the dismiss listener fades
            // it back out.
            popupBg.animate().alpha(1f).setDuration(500)
            durationPopup?.showAtLocation(duration, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
            durationPopup?.setOnDismissListener {
                popupBg.animate().alpha(0f).setDuration(500)
            }
        }

        back.setOnClickListener {
            finish()
        }
        // A non-empty list, or an empty one before start was pressed, goes to the replay loop,
        // which does nothing for an empty list.
        viewModel.getMusicList().observe(this) { realMusicList ->
            if (scanRequested && realMusicList.isEmpty()) {
                stopScan()
                promptFolderScan(realMusicList)
            } else {
                // Replays the results at 50 ms per song and skips the remaining songs once
                // scanning turns false, so stopping cuts the replay short.
                lifecycleScope.launch(Dispatchers.IO) {
                    for (index in realMusicList.indices) {
                        if (viewModel.isScanning()) {
                            delay(50)
                            // UI updates are posted to the main thread, because this loop runs on
                            // the IO dispatcher.
                            GlobalScope.launch(Dispatchers.Main) {
                                updateScanProgressText(index, realMusicList[index])
                                // Only the last song's update ends the scan and opens the folder
                                // prompt, unless a stop came during the delay.
                                if (index == realMusicList.size - 1 && viewModel.isScanning()) {
                                    stopScan()
                                    promptFolderScan(realMusicList)
                                }
                            }
                        }
                    }
                }
            }
        }
        // The observed value is passed on, so handleScanIdle always gets false and shows the idle
        // views.
        viewModel.getScanningState().observe(this) {
            if (it) handleScanningStart(it) else handleScanIdle(it)
        }
    }

    /**
     * Sets the counter to 0 with a one-character highlight and shows the saved filter as, for
     * example, 30s. It then matches the views to the ViewModel's current scanning flag.
     */
    private fun initDuration() {
        applyThemeTint()
        val pattern = getString(R.string.scanned_num)
        // Where the formatted count starts, used for the highlight spans
        numberPosition = pattern.indexOf("%1\$")
        val numString = getString(R.string.scanned_num, 0)
        setScanningNumberSpan(numString, 1)
        val filterDuration = ScanPrefs.getFilterDuration(this)
        duration.text = "${filterDuration}s"
        durationSeconds = filterDuration
        updateScanViews(viewModel.isScanning())
    }

    /**
     * Refreshes the bottom tip from durationSeconds on every call, then shows either the scanning
     * views or the idle views.
     */
    private fun updateScanViews(isScanning: Boolean) {
        bottomTip.text = getString(R.string.filter_duration_tip, durationSeconds)
        if (isScanning) {
            scanningTip.visibility = View.VISIBLE
            scanningProgressText.visibility = View.VISIBLE
            scanningNum.visibility = View.VISIBLE
            scanTip.visibility = View.INVISIBLE
            durationFilterTitle.visibility = View.INVISIBLE
            durationFilterSub.visibility = View.INVISIBLE
            duration.visibility = View.INVISIBLE
        } else {
            scanningTip.visibility = View.INVISIBLE
            scanningProgressText.visibility = View.INVISIBLE
            scanningNum.visibility = View.INVISIBLE
            scanTip.visibility = View.VISIBLE
            durationFilterTitle.visibility = View.VISIBLE
            durationFilterSub.visibility = View.VISIBLE
            duration.visibility = View.VISIBLE
        }
    }

    /**
     * Colors the number with the theme color and sets it to 24dp. For example, with numberPosition
     * 8 and finishSize 2, the spans cover characters 8 and 9.
     */
    private fun setScanningNumberSpan(numString: String, finishSize: Int) {
        val spannableString = SpannableString(numString)
        val colorSpan = ForegroundColorSpan(ThemeAdHelper.getThemeColor(this))
        spannableString.setSpan(
            colorSpan,
            numberPosition,
            numberPosition + finishSize,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val absoluteSizeSpan = AbsoluteSizeSpan(DensityUtils.dp2px(this, 24f))
        spannableString.setSpan(
            absoluteSizeSpan,
            numberPosition,
            numberPosition + finishSize,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        scanningNum.text = spannableString
    }

    /**
     * Pauses rather than clears the animations, then restores the static tinted backgrounds and
     * the logo image.
     */
    private fun showIdleView() {
        pauseAnimations()
        applyThemeTint()
        logoView.setImageResource(R.drawable.ic_scan_logo)
    }


    /**
     * Tints the bg_scan and bg_start_scan drawables and the duration text with the current theme
     * color.
     */
    private fun applyThemeTint() {
        val drawable = ResourcesCompat.getDrawable(resources, R.drawable.bg_scan, null)
        drawable?.let {
            ViewUtils.tintDrawable(it, ThemeAdHelper.getThemeColor(this))
        }
        scanView.setImageDrawable(drawable)
        duration.setTextColor(ThemeAdHelper.getThemeColor(this))
        val drawable1 = ResourcesCompat.getDrawable(resources, R.drawable.bg_start_scan, null)
        drawable1?.let {
            ViewUtils.tintDrawable(it, ThemeAdHelper.getThemeColor(this))
        }
        startScan.background = drawable1
    }

    private fun pauseAnimations() {
        scanView.pauseAnimation()
        logoView.pauseAnimation()
    }

    /**
     * Dismisses any open popup and returns the views to the idle state.
     */
    private fun resetScanState() {
        durationPopup?.dismiss()
        durationPopup = null
        handleScanIdle(false)
    }


    /**
     * 开始扫描
     */
    private fun startScan() {
        scanRequested = true
        viewModel.setScanning(true)
    }

    /**
     * 停止扫描
     */
    private fun stopScan() {
        viewModel.setScanning(false)
    }

    /**
     * The value callback on KeyPath("**") applies the theme color to every layer of the background
     * animation; both animations loop until paused.
     */
    private fun initLottieAnimations() {
        scanView.setAnimation("bg_scan_music.json")
        scanView.setRepeatCount(LottieDrawable.INFINITE)
        logoView.setAnimation("logo_scan_music.json")
        logoView.setRepeatCount(LottieDrawable.INFINITE)
        scanView.addValueCallback(
            KeyPath("**"), LottieProperty.COLOR_FILTER
        ) { PorterDuffColorFilter(ThemeAdHelper.getThemeColor(this), PorterDuff.Mode.SRC_ATOP) }

        scanView.playAnimation()
        logoView.playAnimation()
    }

    /**
     * Restores the start label and a zero count, then rebinds the button so the next tap starts a
     * scan again.
     */
    private fun handleScanIdle(loading: Boolean) {
        startScan.text = resources.getString(R.string.start_scan)
        val finishNumberString = resources.getString(R.string.scanned_num, 0)
        setScanningNumberSpan(finishNumberString, 1)
        updateScanViews(loading)
        showIdleView()
        startScan.setOnClickListener {
            startScan()
        }
    }

    /**
     * The button now reads stop and its listener calls stopScan.
     */
    private fun handleScanningStart(loading: Boolean) {
        startScan.text = resources.getString(R.string.stop_scan)
        initLottieAnimations()
        updateScanViews(loading)
        // The scan runs on IO with the duration chosen at this moment, so a later popup choice
        // only affects the next scan.
        GlobalScope.launch(Dispatchers.IO) {
            viewModel.scanMusic(
                startScan.context,
                durationSeconds
            )
        }
        startScan.setOnClickListener {
            stopScan()
        }
    }

    /**
     * finishNumber is one-based while scanning, so index 4 shows 5 with a one-digit highlight. It
     * falls back to 0 if the scan stopped before this update ran.
     */
    private fun updateScanProgressText(index: Int, music: Song) {
        try {
            val finishNumber = if (viewModel.isScanning()) index + 1 else 0
            val numString = resources.getString(R.string.scanned_num, finishNumber)
            setScanningNumberSpan(numString, ViewUtils.digitCount(finishNumber))
            scanningProgressText.text = resources.getString(R.string.scanning_progress) + music.title
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the folder step only after the ad callback completes, passing the number of songs
     * found and the filter length.
     */
    private fun promptFolderScan(realMusicList: List<Song>) {
        AdManager.finishWithCallback(this, object : AdCallback {
            override fun onComplete() {
                ScanFilterFolderActivity.start(
                    this@ScanFilterMusicActivity,
                    realMusicList.size,
                    durationSeconds
                )
            }
        })
    }

    /**
     * Clears the popup and idle state, then drops the receiver registered in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        resetScanState()
        unregisterReceiver(receiver)
        AdHelper.loadBanner(adView, true)
    }



    /**
     * Updates the label and the tip at once; the new value is held in durationSeconds for the next
     * scan.
     */
    override fun onDurationSelected(duration: Int) {
        this.duration.text = "${duration}s"
        bottomTip.text = getString(R.string.filter_duration_tip, duration)
        this.durationSeconds = duration
    }

    /**
     * Finishes this activity when the scan_filter_update_music action arrives; other actions are
     * ignored.
     */
    inner class ScanStatusReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "scan_filter_update_music" -> {
                    finish()
                }
            }
        }
    }
}
