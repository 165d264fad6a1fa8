/*
 * Feeds a horizontally paged player screen: with songs the adapter reports Int.MAX_VALUE pages,
 * each mapped to a song by position modulo the list size, and with none it shows a single dimmed
 * empty page. The adapter holds the playback flag, lyrics, progress, lyric-panel flag, media
 * controller and visualizer buffers, and sends them to the page at position as integer payloads
 * that bindPartial dispatches; a bind without payloads runs bindItem. Covers load through
 * bindCover, loadDefaultCover, showCover and an album-art search. Each step checks the page tag so
 * late bitmaps skip rebound pages, and PagerHelper crops, edge-fades and blurs the images.
 */
package pager

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.media.audiofx.Visualizer
import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.fenvaro.lyriclibrary.view.LyricView
import com.fenvaro.lyriclibrary.view.TwoLyricView
import com.fenvaro.musiclib.view.MediaSeekBar
import com.fenvaro.musiclib.view.dialog.LyricOptionsDialog
import app.image.ImageLoader
import image.AlbumArtSearch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.PlayClickListener
import model.Song
import music.player.equalizer.bass.boost.view.visualizer.VariousThemeVisualizerView
import app.player.ColorIds
import app.player.MusicApplication
import res.DrawableIds
import res.LayoutIds
import res.ViewIds
import util.ThemeHelper
import transform.BlurTransform
import transform.CoverTransformation
import util.Analytics
import utils.DimensionHelper
import app.music.IntentHelper
import app.music.LayoutHelper
import app.music.MusicOps
import util.PlaybackState
import app.music.PlaylistActions
import app.music.PlaylistRepository
import util.ScreenSize
import util.ThrottledClickListener
import app.music.ViewAnimator
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * 播放頁 ViewPager 適配器
 * 有歌曲時 viewType 為 1（完整頁面），無歌曲時為 0（空頁面）
 */
class PlayerPagerAdapter(
    private val activity: Activity,
    private val context: Context,
    initialBottomList: List<Song?>
) : RecyclerView.Adapter<PlayerPagerAdapter.PageViewHolder>(), Visualizer.OnDataCaptureListener {
    // 進度條使用的媒體控制器
    private var mediaController: MediaControllerCompat? = null
    // 最近建立的 ViewHolder
    private var currentHolder: PageViewHolder? = null

    /**
     * Hooks back to the hosting screen. Every call goes through callback?., so when no callback is
     * set each event is dropped. audioSessionId is read only in setPlaying to build the
     * Visualizer. onCoverChanged gets null when the current page starts loading a cover and a
     * bitmap once one arrives.
     */
    interface PlayerCallback {
        val audioSessionId: Int

        fun onPlayingChanged(playing: Boolean)

        fun setPlayingWithDelay(playing: Boolean, duration: Long)

        fun onQueueVisibleChanged(visible: Boolean)

        fun onSeekTo(position: Long)

        fun onPlayClicked()

        fun onCoverChanged(bitmap: Bitmap?)

        fun onPlayStarted()
    }

    private var callback: PlayerCallback? = null

    /**
     * Passing null detaches the host, and later events are then skipped without being stored.
     */
    fun setCallback(callback: PlayerCallback?) {
        this.callback = callback
    }

    /**
     * Maps the pager position to a song index by modulo: with 4 songs, position 1,000,000,003
     * gives 3, and an empty list gives 0. bindItem, bindCover and showCover compare song indices
     * against this value. The seek bar listeners compare raw positions through currentPosition
     * instead.
     */
    val currentIndex: Int
        /** 獲取當前選中的真實歌曲索引 */
        get() = if (bottomList.size > 0) position % bottomList.size else 0

    /**
     * Set by the owner as the pager moves. Every notifyItemChanged call in this class targets this
     * position or the one after it, so a stale value sends payloads to the wrong page.
     */
    var position: Int = 0 // ViewPager 當前位置

    /**
     * Entries may be null. bindItem returns early for a null entry, while UPDATE_FAVORITE
     * dereferences the entry without a check.
     */
    private val bottomList: MutableList<Song?> = ArrayList<Song?>()
    /**
     * Lyric entries are opaque here and are only handed to TwoLyricView and LyricView. Whether the
     * list is empty decides if the two-line view is shown and if updateProgress sends anything.
     */
    private val lyrics: MutableList<Any?> = ArrayList<Any?>()
    /**
     * progress and duration are written only by updateProgress and read when the UPDATE_PROGRESS
     * payload is applied.
     */
    private var progress: Long = 0
    private var duration: Long = 0
    /**
     * Both buffers start at 128 bytes. A capture callback reallocates a buffer when the captured
     * array length differs, and the same array object is pushed to the view on every update.
     */
    private var fftData = ByteArray(128)
    private var waveformData = ByteArray(128)
    private val placeholderRes = DrawableIds.defaultCoverRes
    private var isLoaded = true
    private var queueVisible = false
    /**
     * Default cover references from ImageLoader. When this is null, loadDefaultCover does nothing
     * and the page keeps whatever its views already show.
     */
    private val defaultCoverUrls: ArrayList<String>?

    init {
        // Copies the caller's list, so later changes to that list don't reach the adapter. After
        // construction only setBottomList replaces the songs.
        bottomList.clear()
        bottomList.addAll(initialBottomList)
        this.defaultCoverUrls = ImageLoader.defaultCovers(context)
    }

    /**
     * 設置歌詞視圖是否顯示 (Info Layout)
     * 使用 Payload 局部刷新可見性
     */
    fun setQueueVisible(visible: Boolean) {
        // Only a real change does anything. The payload opens or closes the lyric panel on the
        // current page, and the host is told only when nothing is playing, so during playback the
        // change stays inside the page.
        if (visible != queueVisible) {
            queueVisible = visible
            // 局部刷新 CHANGE_VISIBILITY
            notifyItemChanged(this.position, ApplyPayload.CHANGE_VISIBILITY)

            if (!playing) {
                callback?.onQueueVisibleChanged(visible)
            }
        }
    }

    /**
     * 設置歌詞列表
     * 設置數據後直接刷新
     */
    fun setLyrics(newLyrics: List<Any?>?) {
        // Replaces the list in place, and null counts as no lyrics. The notification is sent even
        // when the new list equals the old one.
        lyrics.clear()
        if (newLyrics != null) {
            lyrics.addAll(newLyrics)
        }
        // 歌詞改變時，需要更新顯示，刷新當前項
        notifyItemChanged(this.position, ApplyPayload.UPDATE_LYRIC)
    }

    /**
     * 清空歌詞
     * 清空後直接刷新
     */
    fun clearLyrics() {
        lyrics.clear()
        // 歌詞清空，需要清除顯示，刷新當前項
        notifyItemChanged(this.position, ApplyPayload.UPDATE_LYRIC)
    }

    /** 設置Visualizer是否已開啟 */
    private var visualizerActive = false
    private var visualizer: Visualizer? = null

    /**
     * Only decides whether capture callbacks turn samples into magnitudes or zero the buffers. It
     * neither creates nor enables a Visualizer.
     */
    fun setVisualizerActive(active: Boolean) {
        this.visualizerActive = active
    }

    /**
     * Builds a fresh Visualizer on the given audio session when active is true. When active is
     * false, nothing happens and any existing instance stays as it is. Any exception inside the
     * try is swallowed, so a failure can leave visualizer null or partly configured.
     */
    fun setupVisualizer(active: Boolean, sessionId: Int) {
        // A zero session id returns before anything else, so it never replaces an existing
        // Visualizer.
        if (sessionId == 0) return
        if (active) {
            try {
                // An existing instance is disabled and released before it is replaced.
                if (this.visualizer != null) {
                    if (this.visualizer!!.getEnabled()) this.visualizer!!.setEnabled(false)
                    this.visualizer!!.release()
                    this.visualizer = null
                }
                this.visualizer = Visualizer(sessionId)
                this.visualizer!!.setEnabled(false)
                // The capture size is first set to the top of getCaptureSizeRange(). Because the
                // instance was disabled just above, the next check passes and the size is then set
                // to the bottom of the range.
                this.visualizer!!.setCaptureSize(Visualizer.getCaptureSizeRange()[1])
                if (this.visualizer != null && !this.visualizer!!.getEnabled()) {
                    this.visualizer!!.setCaptureSize(Visualizer.getCaptureSizeRange()[0])
                }
                // This adapter receives both waveform and FFT callbacks, at half of
                // getMaxCaptureRate(), a rate the platform gives in milliHertz.
                this.visualizer!!.setDataCaptureListener(
                    this,
                    Visualizer.getMaxCaptureRate() / 2, true, true
                )
                // Enabling comes last because Visualizer accepts capture size changes only while
                // it is disabled.
                this.visualizer!!.setEnabled(true)
            } catch (modeException: Exception) {
            }
        }
    }

    /**
     * 播放方法
     */
    private var playing = false

    /**
     * Acts only on a real change. On the switch to playing, it creates the Visualizer if none
     * exists, using the stored visualizer setting and the host's session id, and it does so only
     * when a callback is set. It then sends UPDATE_INFO so the page fades between cover mode and
     * visualizer mode.
     */
    fun setPlaying(playing: Boolean) {
        if (playing != this.playing) {
            this.playing = playing

            if (this.playing && this.visualizer == null) {
                val callback = this.callback
                if (callback != null) {
                    this.setupVisualizer(ViewAnimator.isVisualizerEnabled(this.context), callback.audioSessionId)
                }
            }
            this.notifyItemChanged(this.position, ApplyPayload.UPDATE_INFO)

            // The host mirrors the new state after a 500 ms delay, the same length as the
            // UPDATE_INFO fades.
            this.callback?.setPlayingWithDelay(this.playing, 500)

            // The following position also gets UPDATE_INFO, so a page already bound beside the
            // current one switches mode as well. The preceding page does not.
            this.notifyItemChanged(this.position + 1, ApplyPayload.UPDATE_INFO)

            // 播放開始時在背景檢查播放狀態，再於主執行緒通知
            if (this.playing) {
                // Each call starts a new IO-dispatcher scope for the state checks. onPlayStarted
                // wins when the player is prepared. onPlayingChanged(true) is sent only when it is
                // not prepared but the control is visible. Both callbacks run on Main.
                CoroutineScope(Dispatchers.IO).launch {
                    if (PlaybackState.isPrepared(context)) {
                        withContext(Dispatchers.Main) {
                            this@PlayerPagerAdapter.callback?.onPlayStarted()
                        }
                    } else if (PlaybackState.isControlVisible(context)) {
                        withContext(Dispatchers.Main) {
                            this@PlayerPagerAdapter.callback?.onPlayingChanged(true)
                        }
                    }
                }
            }
        }
    }

    val isPlaying: Boolean
        get() = playing

    val isQueueVisible: Boolean
        get() = queueVisible

    /** 刷新當前頁 */
    fun refreshCurrent() {
        // UPDATE_CACHE runs a full bindItem; UPDATE_LYRIC then reapplies the lyrics to the open
        // panel as well.
        this.notifyItemChanged(this.position, ApplyPayload.UPDATE_CACHE)
        this.notifyItemChanged(this.position, ApplyPayload.UPDATE_LYRIC)
    }

    /**
     * 刷新喜愛狀態
     * 使用 Payload 局部刷新喜愛狀態，避免全頁面刷新
     */
    fun refreshFavorite() {
        this.notifyItemChanged(this.position, ApplyPayload.UPDATE_FAVORITE)
    }

    /**
     * Disables, releases and clears the reference, so the next switch to playing in setPlaying
     * builds a new instance. With no instance it does nothing.
     */
    fun releaseVisualizer() {
        // 停止 Visualizer
        if (this.visualizer != null && this.visualizer!!.getEnabled()) this.visualizer!!.setEnabled(false)

        this.visualizer?.release()

        this.visualizer = null
    }

    /**
     * Wired to backgroundCover taps in the holder. The view argument is ignored here and in the
     * other click handlers below.
     */
    fun onPlayButtonClick(view: View?) {
        this.callback?.onPlayClicked()
    }

    fun onVisualizerClick(view: View?) {
        // Wired to the visualizer view. A tap calls onPlayingChanged(false) on the host only when
        // the visualizer setting is off.
        if (!ViewAnimator.isVisualizerEnabled(context)) this.callback?.onPlayingChanged(false)
    }

    /**
     * Wired to coverImage taps. It broadcasts the shuffle action string that PlaylistActions gives
     * for the application instance.
     */
    fun sendShuffleBroadcast(view: View?) {
        if (this.context != null) {
            val intent = IntentHelper.newActionIntent(
                this.context,
                PlaylistActions.of(MusicApplication.getInstance()).shuffleAction
            )
            this.context.sendBroadcast(intent)
        }
    }

    /**
     * Wired to blurCover taps, which show the play mode icon. It broadcasts the repeat action.
     */
    fun sendRepeatBroadcast(view: View?) {
        if (this.context != null) {
            val intent = IntentHelper.newActionIntent(
                this.context,
                PlaylistActions.of(MusicApplication.getInstance()).repeatAction
            )
            this.context.sendBroadcast(intent)
        }
    }

    /**
     * Wired to playButton taps. It broadcasts the favorite action with no null check on context.
     */
    fun sendFavoriteBroadcast(view: View?) {
        val intent = IntentHelper.newActionIntent(
            this.context,
            PlaylistActions.of(MusicApplication.getInstance()).favoriteAction
        )
        this.context.sendBroadcast(intent)
    }

    /**
     * 隱藏歌詞視圖
     */
    fun onLyricsHideClick(view: View?) {
        // Also reached from visualizerLayout taps.
        this.setQueueVisible(false)
    }

    /**
     * 獲取當前 ViewPager 位置
     */
    val currentPosition: Int
        get() = this.position

    /**
     * bindItem attaches the controller only on the page whose song index equals currentIndex. This
     * payload attaches it to whichever holder sits at position.
     */
    fun setMediaController(mediaController: MediaControllerCompat?) {
        this.mediaController = mediaController
        // 局部刷新，只更新進度條的媒體控制器
        this.notifyItemChanged(this.position, ApplyPayload.UPDATE_AVATAR)
    }

    /**
     * A full refresh is needed here because, when the list becomes empty or non-empty, the item
     * count switches between 1 and Int.MAX_VALUE and the view type between 0 and 1.
     */
    fun setBottomList(newBottomList: List<Song?>) {
        bottomList.clear()
        bottomList.addAll(newBottomList)
        this.notifyDataSetChanged()
    }

    /**
     * 更新歌詞進度
     * 只有當 Lyrics 不為空時才觸發 payload 更新，避免不必要的刷新
     */
    fun updateProgress(progress: Long, duration: Long) {
        // With no lyrics the values are not stored at all, so lyrics set later use the last stored
        // progress until the next call.
        if (lyrics.isEmpty()) {
            return
        }
        this.progress = progress
        this.duration = duration
        // 局部更新歌詞進度 UPDATE_PROGRESS
        this.notifyItemChanged(this.position, ApplyPayload.UPDATE_PROGRESS)
    }

    /**
     * Runs on each FFT capture. Each output byte is the hypot of the byte at i and the byte at
     * i+1, and the last index pairs with index 0, so bytes 3 and -4 give 5. Results above 127 wrap
     * in toByte: -128 and -128 give 181, stored as -75. When inactive, the buffer is zeroed and
     * the page is still notified.
     */
    override fun onFftDataCapture(visualizer: Visualizer, fft: ByteArray, samplingRate: Int) {
        if (fftData.size != fft.size) {
            fftData = ByteArray(fft.size)
        }
        if (visualizerActive) {
            for (i in fftData.indices) {
                if (i == fftData.size - 1) {
                    fftData[i] = hypot(fft[i].toDouble(), fft[0].toDouble()).toInt().toByte()
                } else {
                    fftData[i] = hypot(fft[i].toDouble(), fft[i + 1].toDouble()).toInt().toByte()
                }
            }
        } else {
            for (i in fftData.indices) {
                fftData[i] = 0
            }
        }
        this.notifyItemChanged(this.position, ApplyPayload.UPDATE_FFT)
    }

    /**
     * Applies the same neighbour pairing and zeroing as onFftDataCapture to the waveform bytes,
     * then sends UPDATE_WAVE.
     */
    override fun onWaveFormDataCapture(visualizer: Visualizer, wf: ByteArray, samplingRate: Int) {
        if (waveformData.size != wf.size) {
            waveformData = ByteArray(wf.size)
        }
        if (visualizerActive) {
            for (i in waveformData.indices) {
                if (i == waveformData.size - 1) {
                    waveformData[i] = hypot(wf[i].toDouble(), wf[0].toDouble()).toInt().toByte()
                } else {
                    waveformData[i] = hypot(wf[i].toDouble(), wf[i + 1].toDouble()).toInt().toByte()
                }
            }
        } else {
            for (i in waveformData.indices) {
                waveformData[i] = 0
            }
        }
        this.notifyItemChanged(this.position, ApplyPayload.UPDATE_WAVE)
    }

    /**
     * Each new holder is stored in currentHolder, so that field points to the last created holder,
     * not necessarily the visible page.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(LayoutIds.pageItem, parent, false)
        this.currentHolder = PageViewHolder(itemView, viewType)

        return this.currentHolder!!
    }

    /**
     * With songs the pager is effectively endless: Int.MAX_VALUE pages, each mapped by position %
     * size, so 3 songs repeat at positions 0, 3, 6 and so on. With no songs there is one page, of
     * type 0.
     */
    override fun getItemCount(): Int = if (bottomList.size > 0) Int.MAX_VALUE else 1

    override fun getItemViewType(position: Int): Int {
        // 有歌曲時顯示完整頁面，否則顯示空頁面
        return if (bottomList.size > 0) 1 else 0
    }

    /**
     * A bind without payloads, for a new or recycled holder, always runs the full bindItem.
     */
    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        bindItem(holder, position)
    }

    /**
     * RecyclerView routes every bind here when this overload exists. An empty payload list falls
     * back to bindItem.
     */
    override fun onBindViewHolder(holder: PageViewHolder, position: Int, payloads: MutableList<Any>) {
        bindPartial(holder, position, payloads)
    }

    /**
     * 完整綁定一頁的內容
     */
    private fun bindItem(holder: PageViewHolder, position: Int) {
        // Full bind for a song page. Type 0 pages keep the state their holder set up. Song indices
        // repeat across pages: with 3 songs, pages 4 and 7 both map to index 1, and both count as
        // current when currentIndex is 1.
        if (holder.itemType == 1) {
            val songPos = position % bottomList.size
            val song: Song? = bottomList.get(songPos)

            // A null song returns before any view or the tag is touched, so the holder keeps its
            // previous content.
            if (song == null) {
                return
            }

            // Text and Alpha
            holder.artistText?.setText(song.artist)
            holder.titleText?.setText(song.title)

            // Duration 0 applies the target state at once. Playing shows the divider and the
            // visualizer and hides the cover group, seek bar and alt time labels, and pausing does
            // the reverse. UPDATE_INFO runs the same pairs over 500 ms.
            if (this.playing) {
                PagerHelper.fadeTextAndView(true, 0, holder.titleText, holder.divider)
                PagerHelper.fadeViews(true, 0, holder.artistText)
                ViewAnimator.fadeViews(
                    false, 0, holder.coverImage, holder.blurCover, holder.backgroundCover,
                    holder.seekBar, holder.elapsedTextAlt, holder.totalTextAlt
                )
                ViewAnimator.fadeViews(true, 0, holder.visualizer)
            } else {
                PagerHelper.fadeTextAndView(false, 0, holder.titleText, holder.divider)
                PagerHelper.fadeViews(false, 0, holder.artistText)
                ViewAnimator.fadeViews(
                    true, 0, holder.coverImage, holder.blurCover, holder.backgroundCover,
                    holder.seekBar, holder.elapsedTextAlt, holder.totalTextAlt
                )
                ViewAnimator.fadeViews(false, 0, holder.visualizer)
            }

            // Tells the visualizer view which song index this page shows.
            holder.visualizer?.setSelectedPosition(songPos)

            // A hidden panel uses INVISIBLE, not GONE, so it keeps its layout space.
            holder.infoLayout?.setVisibility(if (this.queueVisible) View.VISIBLE else View.INVISIBLE)

            holder.titleAlt?.setText(song.title)
            holder.artistAlt?.setText(song.artist)

            // coverImage shows the favorite icon and blurCover the play mode icon. UPDATE_FAVORITE
            // redoes only the favorite icon.
            val isFav: Boolean = PlaylistRepository.isFavorite(context, song.id)
            holder.coverImage?.setImageResource(if (isFav) DrawableIds.favoriteOn else DrawableIds.favoriteOff)

            // 播放模式圖示，模式值從 1 開始，小於等於 0 時使用第一個圖示
            val mode = MusicApplication.getInstance().playMode
            if (mode <= 0) {
                holder.blurCover?.setImageResource(levelIcons[0])
            } else {
                holder.blurCover?.setImageResource(levelIcons[mode - 1])
            }

            holder.seekBar?.setTag(songPos)

            val currentIndex = currentIndex
            // Only the page on the current song index gets the media controller and the lyrics.
            // Other pages reset progress to 0 and disable the bar, so a recycled holder shows no
            // old position.
            if (songPos == currentIndex) {
                holder.seekBar?.setEnabled(true)
                holder.seekBar?.setMediaController(mediaController)
                holder.twoLyricView?.setVisibility(if (lyrics.isEmpty()) View.GONE else View.VISIBLE)
                holder.twoLyricView?.setLyricList(lyrics)
            } else {
                holder.seekBar?.setProgress(0)
                holder.seekBar?.setEnabled(false)
                holder.twoLyricView?.setVisibility(View.GONE)
            }

            // Time labels and status text start hidden. ANIMATE_TRIGGER_SHOW fades them in while
            // the seek bar is dragged.
            holder.elapsedText?.setVisibility(View.INVISIBLE)
            holder.totalText?.setVisibility(View.INVISIBLE)
            holder.statusText?.setVisibility(View.INVISIBLE)

            val isDark: Boolean = ThemeHelper.isDarkTheme(activity)
            holder.playButton?.setImageResource(if (isDark) DrawableIds.playIconDark else DrawableIds.playIconLight)

            // isTagMatched reads this keyed tag, so it must be written before bindCover starts any
            // load. A recycled holder gets its new index here, and pending loads for the old index
            // then drop their results.
            holder.moreButton?.setTag(ViewIds.moreButton, songPos)

            // Views passed in order: thumbnail gets the small transformed copy, moreButton the
            // cropped edge-faded cover, bottomDivider supplies the crop size, and favoriteButton
            // and iconView get the blurred copy. The current song loads at IMMEDIATE priority and
            // other songs at HIGH.
            this.bindCover(
                song, MusicOps.helper.getMusicArtPath(context, song), currentIndex,
                if (currentIndex == songPos) Priority.IMMEDIATE else Priority.HIGH, songPos,
                holder.thumbnail, holder.moreButton, holder.bottomDivider,
                holder.favoriteButton, holder.iconView, holder.infoLayout
            )
        }
    }

    /**
     * 依 Payload 局部更新
     */
    private fun bindPartial(holder: PageViewHolder, position: Int, payloads: MutableList<Any>) {
        // Applies the collected payloads in order. The as Int cast throws ClassCastException for
        // any payload that is not an Int, and Int values with no branch fall through to the empty
        // else.
        if (payloads.isEmpty()) {
            bindItem(holder, position)
        } else {
            for (payload in payloads) {
                when (payload as Int) {
                    ApplyPayload.UPDATE_LYRIC -> {
                        // Update Lyrics
                        if (lyrics.isEmpty()) {
                            holder.twoLyricView?.setVisibility(View.GONE)
                        } else {
                            holder.twoLyricView?.setVisibility(View.VISIBLE)
                        }

                        holder.twoLyricView?.setLyricList(lyrics)
                        // The full-screen lyric view is fed only while the panel is open.
                        // CHANGE_VISIBILITY loads it again when the panel opens.
                        if (this.queueVisible) holder.lyricView?.setLyricList(lyrics)
                    }

                    ApplyPayload.UPDATE_PROGRESS -> {
                        // Update Progress
                        holder.twoLyricView?.setCurrentTime(this.progress, this.duration)
                        // Progress reaches the full-screen lyric view only while the panel is
                        // open. The two-line view always gets it.
                        if (this.queueVisible) holder.lyricView?.setProgress(this.progress, this.duration)
                    }

                    ApplyPayload.CHANGE_VISIBILITY -> {
                        // Change Visibility
                        ViewAnimator.setVisible(holder.infoLayout, this.queueVisible)
                        // 顯示時重新載入歌詞，隱藏時清空
                        if (this.queueVisible)
                            holder.lyricView?.setLyricList(lyrics)
                        else holder.lyricView?.setLyricList(null)
                    }

                    ApplyPayload.UPDATE_AVATAR -> {
                        // 只更新 MediaController，保留其他 View 狀態
                        holder.seekBar?.setMediaController(mediaController)
                    }

                    // The same mode switch as bindItem, but faded over 500 ms. setPlaying sends
                    // it.
                    ApplyPayload.UPDATE_INFO -> {
                        // Update Title and Artist
                        if (this.playing) {
                            // Switch to Visualizer mode (使用淡入淡出動畫)
                            PagerHelper.fadeTextAndView(true, 500, holder.titleText, holder.divider)
                            PagerHelper.fadeViews(true, 500, holder.artistText)
                            ViewAnimator.fadeViews(
                                false, 500, holder.coverImage, holder.blurCover, holder.backgroundCover,
                                holder.seekBar, holder.elapsedTextAlt, holder.totalTextAlt
                            )

                            ViewAnimator.fadeViews(true, 500, holder.visualizer)
                        } else {
                            // Switch to Info mode (使用淡入淡出動畫)
                            PagerHelper.fadeTextAndView(false, 500, holder.titleText, holder.divider)
                            PagerHelper.fadeViews(false, 500, holder.artistText)
                            ViewAnimator.fadeViews(
                                true, 500, holder.coverImage, holder.blurCover, holder.backgroundCover,
                                holder.seekBar, holder.elapsedTextAlt, holder.totalTextAlt
                            )

                            ViewAnimator.fadeViews(false, 500, holder.visualizer)
                        }
                    }

                    // Runs the complete bind, which also restarts the cover chain for this page.
                    ApplyPayload.UPDATE_CACHE -> this.bindItem(holder, position)

                    // The single empty page of an empty list has no song to mark.
                    ApplyPayload.UPDATE_FAVORITE -> if (bottomList.isNotEmpty()) {
                        // Requires a non-null song at this slot.
                        val songPos: Int = position % bottomList.size
                        val song: Song? = bottomList.get(songPos)
                        val favRes: Boolean = PlaylistRepository.isFavorite(context, song!!.id)
                        holder.coverImage?.setImageResource(if (favRes) DrawableIds.favoriteOn else DrawableIds.favoriteOff)
                    }

                    // Sent from the seek bar's onStartTracking. It hides the cover group and alt
                    // time labels and shows the main time labels and status. ANIMATE_TRIGGER_HIDE
                    // reverses this on release.
                    ApplyPayload.ANIMATE_TRIGGER_SHOW -> {
                        ViewAnimator.fadeViews(
                            false, 500, holder.coverImage, holder.blurCover, holder.backgroundCover,
                            holder.elapsedTextAlt, holder.totalTextAlt
                        )
                        ViewAnimator.fadeViews(
                            true, 500, holder.elapsedText, holder.totalText,
                            holder.statusText
                        )
                    }

                    ApplyPayload.ANIMATE_TRIGGER_HIDE -> {
                        ViewAnimator.fadeViews(
                            true, 500, holder.coverImage, holder.blurCover, holder.backgroundCover,
                            holder.elapsedTextAlt, holder.totalTextAlt
                        )
                        ViewAnimator.fadeViews(
                            false, 500, holder.elapsedText, holder.totalText,
                            holder.statusText
                        )
                    }

                    // Both push the adapter's buffer array itself. Later captures write into the
                    // same array unless its size changes.
                    ApplyPayload.UPDATE_FFT -> holder.visualizer?.pushFft(fftData)
                    ApplyPayload.UPDATE_WAVE -> holder.visualizer?.pushWaveform(waveformData)
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * First step of the cover chain. A page whose tag no longer matches is skipped. The current
     * page first clears the host's cover with null, and other pages reset to placeholders. A
     * non-empty art path is loaded with Glide, and a failure or an empty path goes to
     * loadDefaultCover.
     */
    private fun bindCover(
        song: Song?,
        url: String?,
        currentPosition: Int,
        priority: Priority,
        songPos: Int,
        coverImage: ImageView?,
        moreButton: ImageView?,
        divider: View?,
        favoriteButton: ImageView?,
        iconView: ImageView?,
        infoLayout: ConstraintLayout?
    ) {
        if (!this.isTagMatched(songPos, moreButton)) return

        if (this.currentIndex == songPos) {
            this.callback?.onCoverChanged(null)
        }

        // Non-current pages are reset at once so a recycled holder doesn't show the previous
        // song's art while loading. The current page keeps its images until a new bitmap arrives.
        if (this.currentIndex != songPos) {
            if (coverImage != null) {
                Glide.with(this.context).load(DrawableIds.coverPlaceholder).error(DrawableIds.coverPlaceholder)
                    .centerCrop().priority(priority).transform(CoverTransformation(this.context))
                    .into(coverImage)
            }
            moreButton?.setImageResource(placeholderRes)
            favoriteButton?.setImageBitmap(null)
            infoLayout?.setBackgroundResource(DrawableIds.defaultBackground)
        }

        if (!TextUtils.isEmpty(url)) {
            Glide.with(this.context).asBitmap().load(url).error(placeholderRes).priority(priority)
                .placeholder(placeholderRes).centerCrop().into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // The tag is checked again because the bitmap can arrive after the holder
                        // was rebound to another song index. currentPosition is the currentIndex
                        // taken when bindCover was called, so a page that became current during
                        // the load doesn't update the host.
                        if (!isTagMatched(songPos, moreButton)) return

                        if (currentPosition == songPos) {
                            this@PlayerPagerAdapter.callback?.onCoverChanged(resource)
                        }

                        // isDefaultResource false lets scaleBitmapToFill grow the crop height to
                        // follow the image's aspect ratio.
                        PagerHelper
                            .animateCover(
                                priority,
                                this@PlayerPagerAdapter.context,
                                resource,
                                coverImage,
                                moreButton,
                                divider,
                                favoriteButton,
                                iconView,
                                false
                            )
                    }

                    // A failed path load takes the default-cover route, which then also starts the
                    // online album-art search.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        loadDefaultCover(
                            song, priority, songPos, coverImage, moreButton, divider,
                            favoriteButton, iconView, infoLayout
                        )
                    }
                })
        } else {
            loadDefaultCover(
                song,
                priority,
                songPos,
                coverImage,
                moreButton,
                divider,
                favoriteButton,
                iconView,
                infoLayout
            )
        }
    }

    /**
     * Picks a bundled default cover for the song. It looks the song id up in the application's
     * playedIds and uses the entry at the same index in playedIndices as an index into
     * defaultCoverUrls. It falls back to 0 when the id isn't found, songPos is out of range, or
     * any exception is thrown. With defaultCoverUrls null, nothing happens.
     */
    private fun loadDefaultCover(
        song: Song?,
        priority: Priority,
        songPos: Int,
        coverImage: ImageView?,
        moreButton: ImageView?,
        divider: View?,
        favoriteButton: ImageView?,
        iconView: ImageView?,
        infoLayout: ConstraintLayout?
    ) {
        if (this.defaultCoverUrls != null) {
            var assetIndex = 0
            try {
                val app = MusicApplication.getInstance()
                if (app != null) {
                    if (songPos < bottomList.size) {
                        val current = bottomList.get(songPos)
                        val currentId: Long? = current?.id
                        for (i in app.playedIds.indices) {
                            if (app.playedIds.get(i) == currentId) {
                                // The entry is read as a Number, so any boxed numeric type works.
                                // A non-numeric entry throws inside the try and leaves the index
                                // at 0.
                                assetIndex = (app.playedIndices.get(i) as Number).toInt()
                                break
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val finalUrl: String = ImageLoader.resolve(context, defaultCoverUrls.get(assetIndex))

            // Decoded at screen width and height, and cached on disk for both the source and the
            // transformed result (DiskCacheStrategy.ALL).
            Glide.with(this.context).asBitmap().load(finalUrl).priority(priority)
                .override(ScreenSize.width(this.context), ScreenSize.height(this.context))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    // Failure still goes to showCover with a null bitmap, which shows nothing but
                    // still starts the album-art search.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        showCover(
                            priority, song, songPos, null, coverImage, moreButton,
                            divider, favoriteButton, iconView, infoLayout
                        )
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        showCover(
                            priority, song, songPos, resource, coverImage, moreButton,
                            divider, favoriteButton, iconView, infoLayout
                        )
                    }
                })
        }
    }

    /**
     * Last step: shows the default cover if one was loaded, then searches for real album art. A
     * non-null bitmap on a page whose tag has moved on ends the call before the search. A null
     * bitmap starts the search whatever the tag.
     */
    private fun showCover(
        priority: Priority,
        song: Song?,
        songPos: Int,
        resource: Bitmap?,
        coverImage: ImageView?,
        moreButton: ImageView?,
        divider: View?,
        favoriteButton: ImageView?,
        iconView: ImageView?,
        infoLayout: ConstraintLayout?
    ) {
        if (resource != null) {
            if (!this.isTagMatched(songPos, moreButton)) return

            if (this.currentIndex == songPos) {
                this.callback?.onCoverChanged(resource)
            }

            // isDefaultResource true keeps the crop height at the measured view height.
            PagerHelper
                .animateCover(
                    priority,
                    this.context,
                    resource,
                    coverImage,
                    moreButton,
                    divider,
                    favoriteButton,
                    iconView,
                    true
                )
        }

        // 搜尋專輯封面，找到後載入並顯示
        AlbumArtSearch.search(
            this.context,
            song,
            object : AlbumArtSearch.OnResultListener {
                override fun onFinished() {
                }

                // Source 1, 0 and -1 each log a different status under the album_download event,
                // and other values log nothing. Logging errors are caught so they can't stop the
                // cover load. An empty url ends the callback.
                override fun onResult(url: String, source: Int) {
                    try {
                        val bundle = Bundle()
                        when (source) {
                            1 -> {
                                bundle.putString("status", "BING_SUCCESS")
                                Analytics.log("album_download", bundle)
                            }

                            0 -> {
                                bundle.putString("status", "KUWO_SUCCESS")
                                Analytics.log("album_download", bundle)
                            }

                            -1 -> {
                                bundle.putString("status", "FAIL")
                                Analytics.log("album_download", bundle)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    if (url.length > 0) {
                        // The URL is saved for the song before the load starts, so it is kept even
                        // if this page is recycled or the load fails.
                        MusicOps.setMusicUri(context, song, url)

                        // 使用搜尋返回的 URL 加载封面
                        Glide.with(this@PlayerPagerAdapter.context).asBitmap().load(url).error(placeholderRes)
                            .priority(priority).placeholder(placeholderRes).centerCrop()
                            .into(object : CustomTarget<Bitmap>() {
                                override fun onLoadCleared(placeholder: Drawable?) {
                                }

                                override fun onResourceReady(
                                    resource: Bitmap, transition: Transition<in Bitmap>?
                                ) {
                                    // Unlike the callback in bindCover, this compares against the
                                    // live currentIndex, so the page on the current song when the
                                    // bitmap arrives notifies the host and broadcasts the refresh
                                    // action.
                                    if (!isTagMatched(songPos, moreButton)) return

                                    // 當前頁才更新封面並廣播刷新
                                    if (currentIndex == songPos) {
                                        this@PlayerPagerAdapter.callback?.onCoverChanged(resource)

                                        val intent = IntentHelper.newActionIntent(
                                            this@PlayerPagerAdapter.context,
                                            PlaylistActions.of(this@PlayerPagerAdapter.context).refreshAction
                                        )
                                        this@PlayerPagerAdapter.context.sendBroadcast(intent)
                                    }

                                    PagerHelper.animateCover(
                                        priority,
                                        this@PlayerPagerAdapter.context,
                                        resource,
                                        coverImage,
                                        moreButton,
                                        divider,
                                        favoriteButton,
                                        iconView,
                                        false
                                    )
                                }

                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    super.onLoadFailed(errorDrawable)
                                    // 加载失败，保持默认封面
                                }
                            })
                    }
                }
            })
    }

    /**
     * 檢查 View 的 Tag 是否與 Position 匹配
     * 用於防止異步加載圖片導致的錯位問題
     */
    private fun isTagMatched(position: Int, view: View?): Boolean {
        // Reads the song index that bindItem stored under the key ViewIds.moreButton, and a null
        // view counts as a mismatch. The cast expects an Int tag, so the view must have been
        // through bindItem first.
        if (view != null) {
            val tag = view.getTag(ViewIds.moreButton) as Int
            if (position == tag) {
                return true
            }
        }

        return false
    }

    /**
     * Only identity matters: bindPartial matches each code exactly, so a new code needs both a
     * constant here and a branch there.
     */
    private object ApplyPayload {
        const val UPDATE_LYRIC = 0
        const val UPDATE_PROGRESS = 1
        const val UPDATE_AVATAR = 4
        const val UPDATE_FAVORITE = 5
        const val CHANGE_VISIBILITY = 6
        const val UPDATE_INFO = 7
        const val UPDATE_FFT = 9
        const val UPDATE_WAVE = 10
        const val UPDATE_CACHE = 12
        const val ANIMATE_TRIGGER_SHOW = 13
        const val ANIMATE_TRIGGER_HIDE = 14
    }

    /**
     * Stateless helpers for showing covers and fading text. Their arguments are positional, so
     * which holder view ends up in which role is set by the call order in bindCover and showCover.
     */
    object PagerHelper {
        /**
         * Forwards to applyBlurredCover with the same arguments in the same order.
         */
        fun animateCover(
            priority: Priority,
            context: Context,
            resource: Bitmap,
            iconViewAlt: ImageView?,
            coverImage: ImageView?,
            coverHolder: View?,
            statusBadge: ImageView?,
            backgroundBadge: ImageView?,
            isDefaultResource: Boolean
        ) {
            applyBlurredCover(
                priority, context, resource, iconViewAlt, coverImage, coverHolder,
                statusBadge, backgroundBadge, isDefaultResource
            )
        }

        /**
         * 顯示裁切並邊緣漸隱的封面、模糊背景與封面縮圖
         */
        private fun applyBlurredCover(
            priority: Priority,
            context: Context,
            bitmap: Bitmap,
            iconViewAlt: ImageView?,
            coverImage: ImageView?,
            resource: View?,
            statusBadge: ImageView?,
            backgroundBadge: ImageView?,
            isDefaultResource: Boolean
        ) {
            // Makes three separate results from one bitmap: a cropped, edge-faded copy sized to
            // the holder view for coverImage, a blurred screen-sized copy for both badge views,
            // and a transformed 60dp thumbnail for iconViewAlt. The crop step is skipped when
            // coverImage or the size view is null, and the other two still run.
            if (coverImage != null && resource != null) {
                // 檢查 View 是否已完成測量
                if (resource.getWidth() > 0 && resource.getHeight() > 0) {
                    // View 已測量，直接處理
                    var scaledBitmap =
                        scaleBitmapToFill(
                            context, resource.getWidth(), resource.getHeight(), bitmap,
                            isDefaultResource
                        )
                    // A null from either step leaves coverImage showing what it had.
                    scaledBitmap = applyEdgeFade(context, scaledBitmap)
                    if (scaledBitmap != null) {
                        coverImage.setImageBitmap(scaledBitmap)
                    }
                } else {
                    // View 未測量，post() 等待 View 完成測量後執行
                    resource.post(
                        Runnable {
                            // post defers the crop until the view has been laid out. If the view
                            // still has no size then, scaleBitmapToFill returns null and nothing
                            // is set.
                            applyBlurredCoverLater(
                                context, resource, bitmap, isDefaultResource, coverImage
                            )
                        })
                }
            }

            // === 模糊背景 ===
            val blurTransformation = BlurTransform(21, 10)
            val options = RequestOptions.bitmapTransform(blurTransformation)

            // When the blur load fails, both badges get the unblurred bitmap instead.
            Glide.with(context).asBitmap().load(bitmap)
                .override(ScreenSize.width(context), ScreenSize.height(context))
                .error(bitmap).priority(priority).apply(options)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        statusBadge?.setImageBitmap(bitmap)
                        backgroundBadge?.setImageBitmap(bitmap)
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        statusBadge?.setImageBitmap(resource)
                        backgroundBadge?.setImageBitmap(resource)
                    }
                })

            // === 專輯封面縮圖 ===
            if (iconViewAlt != null) {
                val thumbSizePx = DimensionHelper.dpToPx(context, 60) // 60dp 縮圖大小
                Glide.with(context).asBitmap().load(bitmap)
                    .override(thumbSizePx, thumbSizePx)
                    .error(DrawableIds.coverPlaceholder).centerCrop()
                    .transform(CoverTransformation(context)).priority(priority)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                        // On failure the thumbnail takes the drawable Glide passes, which comes
                        // from the error(coverPlaceholder) setting.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            iconViewAlt.setImageDrawable(errorDrawable)
                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            iconViewAlt.setImageBitmap(resource)
                        }
                    })
            }
        }

        /**
         * 在 View 完成測量後處理封面
         */
        private fun applyBlurredCoverLater(
            context: Context,
            resource: View,
            bitmap: Bitmap,
            isDefaultResource: Boolean,
            coverImage: ImageView
        ) {
            // Runs from post after layout and repeats the measured branch of applyBlurredCover
            // with the view's size at that moment.
            var scaledBitmap =
                scaleBitmapToFill(
                    context, resource.getWidth(), resource.getHeight(), bitmap,
                    isDefaultResource
                )
            scaledBitmap = applyEdgeFade(context, scaledBitmap)
            if (scaledBitmap != null) {
                coverImage.setImageBitmap(scaledBitmap)
            }
        }

        /**
         * 將 bitmap 以置中裁切方式繪製到指定寬高的新 Bitmap
         * 非預設資源時，高度依圖片比例計算，介於 height 與螢幕高度之間
         */
        fun scaleBitmapToFill(
            context: Context?, width: Int, height: Int, bitmap: Bitmap?, isDefaultResource: Boolean
        ): Bitmap? {
            // Returns null when context or bitmap is null or the target size is not positive. For
            // a non-default image, the height follows the source aspect ratio, clamped between
            // height and the screen height: width 1080 with a 300x800 source gives 2880, clamped
            // to 2340 on a 2340px screen. Default resources keep height as given.
            val resultBitmap: Bitmap?

            if (context != null && bitmap != null) {
                val bitmapDrawable = BitmapDrawable(context.getResources(), bitmap)
                val sourceWidth = bitmapDrawable.getIntrinsicWidth()
                val sourceHeight = bitmapDrawable.getIntrinsicHeight()
                var targetHeight = height
                if (!isDefaultResource) {
                    val screenHeight = ScreenSize.height(context)
                    targetHeight = min(
                        max(((width * sourceHeight).toFloat() / sourceWidth).toInt(), height),
                        screenHeight
                    )
                }

                if (width > 0 && targetHeight > 0) {
                    bitmapDrawable.setBounds(0, 0, sourceWidth, sourceHeight)
                    // 置中裁切，计算出缩放比例和偏移位置
                    val scale: Float
                    var dx = 0f
                    var dy = 0f
                    // Centre-crop: the side that overflows is scaled to fit the other. A 300x800
                    // source into 1080x2340 has 300*2340 < 1080*800, so scale = 3.6 and dy = (2340
                    // - 2880)/2 = -270, trimming 270px at top and bottom. A 2000x500 source into
                    // 1080x600 gives scale 1.2 and dx = -660.
                    if (sourceWidth * targetHeight > width * sourceHeight) {
                        scale = targetHeight.toFloat() / sourceHeight
                        dx = (width - sourceWidth * scale) * 0.5f
                    } else {
                        scale = width.toFloat() / sourceWidth
                        dy = (targetHeight - sourceHeight * scale) * 0.5f
                    }
                    // 根据比例和偏移位置，处理matrix

                    val matrix: Matrix = Matrix()
                    // The scale is applied first and the translation after it, so the offsets are
                    // in destination pixels, rounded to whole pixels.
                    matrix.setScale(scale, scale)
                    matrix.postTranslate(Math.round(dx).toFloat(), Math.round(dy).toFloat())
                    // 然后，绘制出bitmap
                    resultBitmap = Bitmap.createBitmap(width, targetHeight, Bitmap.Config.ARGB_8888)
                    // The result is ARGB_8888 so applyEdgeFade can write alpha into it. Drawing
                    // through the concatenated matrix maps the drawable's own-size bounds onto the
                    // target.
                    val canvas = Canvas(resultBitmap)
                    canvas.concat(matrix)
                    bitmapDrawable.draw(canvas)
                } else {
                    // 不处理
                    resultBitmap = null
                }
            } else {
                resultBitmap = null
            }

            return resultBitmap
        }

        /**
         * 對 TextView 進行淡出淡入動畫，並在淡出後設定置中及切換 view 的顯示
         * @param isText true=結束後顯示 view，false=結束後隱藏 view
         */
        fun fadeTextAndView(isText: Boolean, duration: Long, textView: TextView?, view: View?) {
            // Does nothing unless both views are non-null. With isText true and a positive
            // duration, the text fades out over the duration, is centred, view is shown, and the
            // text fades in over half the duration: 500 gives 500 then 250 ms. With isText false
            // the fade-out has zero length, view is hidden, and the fade-in takes the full
            // duration. A duration of 0 or less applies centring and visibility at once.
            if (textView != null && view != null) {
                if (isText) {
                    if (duration > 0) {
                        // 淡出動畫
                        val fadeOut = AlphaAnimation(1.0f, 0.0f)
                        fadeOut.setDuration(duration)
                        fadeOut.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation?) {
                            }

                            override fun onAnimationEnd(animation: Animation?) {
                                // 動畫結束後切換顯示內容
                                textView.setGravity(Gravity.CENTER)
                                view.setVisibility(View.VISIBLE)

                                // 淡入動畫
                                val fadeIn = AlphaAnimation(0f, 1f)
                                fadeIn.setDuration(duration / 2)

                                // clearAnimation before setAnimation replaces whatever animation
                                // the text view still holds, such as the fade-out that just ended.
                                textView.clearAnimation()
                                textView.setAnimation(fadeIn)
                            }

                            override fun onAnimationRepeat(animation: Animation?) {
                            }
                        })
                        textView.clearAnimation()
                        textView.setAnimation(fadeOut)
                    } else {
                        textView.setGravity(Gravity.CENTER)
                        view.setVisibility(View.VISIBLE)
                    }
                } else {
                    if (duration > 0) {
                        val fadeOut = AlphaAnimation(1.0f, 0.0f)
                        fadeOut.setDuration(0L)
                        fadeOut.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation?) {
                            }

                            override fun onAnimationEnd(animation: Animation?) {
                                // 動畫結束後切換顯示內容
                                textView.setGravity(Gravity.CENTER)
                                view.setVisibility(View.GONE)

                                // 淡入動畫
                                val fadeIn = AlphaAnimation(0f, 1f)
                                fadeIn.setDuration(duration)

                                textView.clearAnimation()
                                textView.setAnimation(fadeIn)
                            }

                            override fun onAnimationRepeat(animation: Animation?) {
                            }
                        })
                        textView.clearAnimation()
                        textView.setAnimation(fadeOut)
                    } else {
                        textView.setGravity(Gravity.CENTER)
                        view.setVisibility(View.GONE)
                    }
                }
            }
        }

        /**
         * 對多個 View 進行淡出淡入動畫，並設定 TextView / TwoLyricView 的對齊方式
         */
        fun fadeViews(isLyricsViews: Boolean, duration: Long, vararg views: Any?) {
            // Uses the same timing as fadeTextAndView on every View among views, and entries that
            // are not Views get no animation. After the fade-out, TextViews are centred and
            // TwoLyricViews set to NO_GRAVITY. No visibility is changed. One animation object is
            // shared by all the views, so they fade together.
            if (isLyricsViews) {
                if (duration > 0) {
                    // 淡出動畫
                    val fadeOut = AlphaAnimation(1.0f, 0.0f)
                    fadeOut.setDuration(duration)
                    fadeOut.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {
                        }

                        override fun onAnimationEnd(animation: Animation?) {
                            // 動畫結束後設定對齊方式
                            for (view in views) {
                                if (view is TextView) {
                                    view.setGravity(Gravity.CENTER)
                                } else if (view is TwoLyricView) {
                                    view.setGravity(Gravity.NO_GRAVITY)
                                }
                            }

                            // 淡入動畫
                            val fadeIn = AlphaAnimation(0f, 1f)
                            fadeIn.setDuration(duration / 2)

                            for (view in views) {
                                if (view is View) {
                                    view.clearAnimation()
                                    view.setAnimation(fadeIn)
                                }
                            }
                        }

                        override fun onAnimationRepeat(animation: Animation?) {
                        }
                    })

                    for (view in views) {
                        if (view is View) {
                            view.clearAnimation()
                            view.setAnimation(fadeOut)
                        }
                    }
                } else {
                    for (view in views) {
                        if (view is TextView) {
                            view.setGravity(Gravity.CENTER)
                        } else if (view is TwoLyricView) {
                            view.setGravity(Gravity.NO_GRAVITY)
                        }
                    }
                }
            } else {
                if (duration > 0) {
                    // 淡出動畫
                    val fadeOut = AlphaAnimation(1.0f, 0.0f)
                    fadeOut.setDuration(0L)
                    fadeOut.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {
                        }

                        override fun onAnimationEnd(animation: Animation?) {
                            // 動畫結束後設定對齊方式
                            for (view in views) {
                                if (view is TextView) {
                                    view.setGravity(Gravity.CENTER)
                                } else if (view is TwoLyricView) {
                                    view.setGravity(Gravity.NO_GRAVITY)
                                }
                            }
                            // 淡入動畫
                            val fadeIn = AlphaAnimation(0f, 1f)
                            fadeIn.setDuration(duration)

                            for (view in views) {
                                if (view is View) {
                                    view.clearAnimation()
                                    view.setAnimation(fadeIn)
                                }
                            }
                        }

                        override fun onAnimationRepeat(animation: Animation?) {
                        }
                    })

                    for (view in views) {
                        if (view is View) {
                            view.clearAnimation()
                            view.setAnimation(fadeOut)
                        }
                    }
                } else {
                    for (view in views) {
                        if (view is TextView) {
                            view.setGravity(Gravity.CENTER)
                        } else if (view is TwoLyricView) {
                            view.setGravity(Gravity.NO_GRAVITY)
                        }
                    }
                }
            }
        }

        /**
         * 依像素所在的行調整 Alpha，使圖片上下邊緣以曲線漸隱
         *
         * @param context Context
         * @param bitmap 原始 Bitmap
         * @return 處理後的 Bitmap，context 或 bitmap 為 null 時返回 null
         */
        fun applyEdgeFade(context: Context?, bitmap: Bitmap?): Bitmap? {
            // Rewrites the alpha of the top and bottom rows so the image fades out along circular
            // arcs joined to straight ramps, and rows in the middle keep their pixels. Alpha is
            // replaced, not multiplied, so any earlier transparency in those rows is lost. A new
            // bitmap is returned, and the pixels of the input are read but not changed.
            var bitmap = bitmap
            if (context == null || bitmap == null) {
                return null
            }

            // Pixel variables for calculation
            val width = bitmap.getWidth()
            val totalPixels = bitmap.width * bitmap.height

            val pixels = IntArray(totalPixels)
            bitmap.getPixels(
                pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
                bitmap.getHeight()
            )

            // (w*h - 1) / w equals h - 1, so height is the index of the last row, and the bottom
            // band is measured back from it.
            val height = (totalPixels - 1) / width
            val heightF = height.toFloat()

            // Calculate fade distances in pixels
            val f = (heightF / 8.0f).toInt().toFloat()
            // The fade band is an eighth of that value, floored, and capped at 40dp. For height
            // 320 at a density where 40dp is more than 40px, borderX = borderY = 40.
            val borderX = min(f, DimensionHelper.dpToPx(context, 40).toFloat())
            val borderY = min(f, DimensionHelper.dpToPx(context, 40).toFloat())

            // Calculate curve constants
            val curveX2 = borderX / 2 * 1.5f // Curve point X
            // With border 40, the arc ends at curveX2 = 30, where its value is yCurveX2 = 40 -
            // sqrt(1600 - 900) ≈ 13.54. curveX1 = 40 * 30 / 13.54 ≈ 88.6 is where the straight
            // ramp from that point reaches full opacity.
            val borderXD = borderX.toDouble()
            val yCurveX2 = (borderXD - sqrt(borderXD.pow(2) - curveX2.toDouble().pow(2))).toFloat()
            val curveX1 = borderX * curveX2 / yCurveX2

            val curveY2 = borderY / 2 * 1.5f // Curve point Y
            val borderYD = borderY.toDouble()
            val yCurveBorderY = (borderYD - sqrt(borderYD.pow(2) - curveY2.toDouble().pow(2))).toFloat()
            val curveY1 = borderY * curveY2 / yCurveBorderY

            // Modify pixels for alpha fading
            for (i in 0..<totalPixels) {
                val y = i / width
                val yF = y.toFloat()
                val alpha: Int

                // Top band with border 40: row 0 gets 0, and row 29 gets (40 - sqrt(1600 -
                // 841))/40*255 ≈ 79. The ramp then gives row 30 ≈ 86 and row 88 ≈ 253, and rows
                // from 89 on keep their alpha. The bottom branches mirror this with height - y in
                // place of y.
                if (yF < curveX2) {
                    alpha = ((borderXD - sqrt(borderXD.pow(2) - y.toDouble().pow(2))) / borderXD * 255).toInt()
                } else if (yF < curveX1) {
                    alpha = (yF * yCurveX2 / curveX2 / borderXD * 255).toInt()
                } else if (yF > (heightF - curveY1) && yF <= (heightF - curveY2)) {
                    alpha = ((height - y) * yCurveBorderY / curveY2 / borderYD * 255).toInt()
                } else if (yF > (heightF - curveY2)) {
                    alpha = ((borderYD - sqrt(borderYD.pow(2) - (height - y).toDouble().pow(2))) / borderYD * 255).toInt()
                } else {
                    continue
                }

                // Apply alpha: keep original RGB, set new alpha
                pixels[i] = ((alpha shl 24) or (pixels[i] and 0x00FFFFFF))
            }
            // 重新生成 Bitmap
            bitmap = Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888)
            return bitmap
        }
    }

    /**
     * An inner class, so its listeners call adapter methods and read adapter state directly. Views
     * are looked up once. Type 1 pages also get the song-mode views and all click wiring. Type 0
     * pages get only the empty-state views and a dimmed, disabled layout, and their song-mode
     * fields stay null, so the ?.-guarded calls on them do nothing.
     */
    inner class PageViewHolder(itemView: View, type: Int) : RecyclerView.ViewHolder(itemView) {
        /**
         * Fixed at creation from the view type: 1 for a song page, 0 for the empty page.
         */
        val itemType: Int

        // Root and container views (頂層容器視圖)
        var root: ConstraintLayout? = null
        var coverImage: ImageView? = null
        var blurCover: ImageView? = null
        var backgroundCover: ImageView? = null
        var seekBar: MediaSeekBar? = null
        var elapsedText: TextView? = null
        var totalText: TextView? = null
        var elapsedTextAlt: TextView? = null
        var totalTextAlt: TextView? = null
        var twoLyricView: TwoLyricView? = null

        // Normal mode views (正常模式)
        var titleText: TextView? = null
        var divider: View? = null
        var artistText: TextView? = null

        var moreButton: ImageView? = null
        var bottomDivider: View? = null
        var favoriteButton: ImageView? = null
        var infoLayout: ConstraintLayout? = null
        var visualizerLayout: ConstraintLayout? = null

        var thumbnail: ImageView? = null
        var titleAlt: TextView? = null
        var artistAlt: TextView? = null

        var lyricView: LyricView? = null
        var visualizer: VariousThemeVisualizerView? = null
        var iconView: ImageView? = null
        var playButton: ImageView? = null
        var statusText: TextView? = null

        // Empty mode views (空狀態)
        var iconAlt: ImageView? = null
        var statusBadge: TextView? = null

        init {
            this.itemType = type
            // Both containers go through LayoutHelper.fit with the adapter's activity before their
            // children are used.
            root = itemView.findViewById<ConstraintLayout?>(ViewIds.root)
            val contentLayout = itemView.findViewById<ConstraintLayout>(ViewIds.contentLayout)
            LayoutHelper.fit(activity, root)
            LayoutHelper.fit(activity, contentLayout)

            // 兩種模式共用的視圖
            coverImage = itemView.findViewById<ImageView?>(ViewIds.coverImage)
            blurCover = itemView.findViewById<ImageView?>(ViewIds.blurCover)
            backgroundCover = itemView.findViewById<ImageView?>(ViewIds.backgroundCover)
            seekBar = itemView.findViewById<MediaSeekBar?>(ViewIds.seekBar)
            elapsedText = itemView.findViewById<TextView?>(ViewIds.elapsedText)
            totalText = itemView.findViewById<TextView?>(ViewIds.totalText)
            elapsedTextAlt = itemView.findViewById<TextView?>(ViewIds.elapsedTextAlt)
            totalTextAlt = itemView.findViewById<TextView?>(ViewIds.totalTextAlt)
            twoLyricView = itemView.findViewById<TwoLyricView?>(ViewIds.twoLyricView)

            twoLyricView?.setGravity(Gravity.NO_GRAVITY)
            // post waits until layout so seekBar.height is known when fixProgressBounds sizes the
            // track.
            seekBar?.post {
                fixProgressBounds(seekBar!!)
            }

            if (itemType == 1) {
                // 正常模式
                titleText = itemView.findViewById<TextView?>(ViewIds.titleText)
                divider = itemView.findViewById<View?>(ViewIds.divider)
                artistText = itemView.findViewById<TextView?>(ViewIds.artistText)
                moreButton = itemView.findViewById<ImageView?>(ViewIds.moreButton)
                bottomDivider = itemView.findViewById<View?>(ViewIds.bottomDivider)
                favoriteButton = itemView.findViewById<ImageView?>(ViewIds.favoriteButton)
                infoLayout = itemView.findViewById<ConstraintLayout?>(ViewIds.infoLayout)
                visualizerLayout = itemView.findViewById<ConstraintLayout?>(ViewIds.visualizerLayout)
                thumbnail = itemView.findViewById<ImageView?>(ViewIds.thumbnail)
                titleAlt = itemView.findViewById<TextView?>(ViewIds.titleAlt)
                artistAlt = itemView.findViewById<TextView?>(ViewIds.artistAlt)
                lyricView = itemView.findViewById<LyricView?>(ViewIds.lyricView)
                visualizer = itemView.findViewById<VariousThemeVisualizerView?>(ViewIds.visualizer)
                iconView = itemView.findViewById<ImageView?>(ViewIds.iconView)
                LayoutHelper.fit(activity, visualizerLayout)
                playButton = itemView.findViewById<ImageView?>(ViewIds.playButton)
                statusText = itemView.findViewById<TextView?>(ViewIds.statusText)

                // run only groups the listener setup and adds nothing else.
                run {
                    // 設置 VariousThemeVisualizerView 點擊回調
                    visualizer?.setOnClickListener { onVisualizerClick(it) }

                    // 設置 playButton 點擊回調，發送收藏廣播
                    playButton?.setOnClickListener { sendFavoriteBroadcast(it) }

                    // 設置 moreButton 點擊回調，切換播放狀態
                    if (moreButton != null) {
                        // moreButton taps call the adapter's own setPlaying with the flipped flag.
                        // The listener class delivers a tap as onSafeClick, and press down and up
                        // do nothing.
                        moreButton!!.setOnClickListener(object : ThrottledClickListener() {
                            override fun onSafeClick(view: View?) {
                                setPlaying(!isPlaying)
                            }

                            override fun onPressDown(v: View?) {
                            }

                            override fun onPressUp(v: View?) {
                            }
                        })
                    }

                    // 歌詞視圖：點擊跳轉進度、隱藏歌詞
                    if (lyricView != null) {
                        lyricView!!.setOnPlayClickListener(object : PlayClickListener() {
                            // Type 0 clicks seek the host to the lyric's time and report the click
                            // as handled. Other types return false.
                            override fun onPlayClick(progress: Long, type: Int): Boolean {
                                if (type == 0) {
                                    callback?.onSeekTo(progress)
                                    return true
                                }
                                return false
                            }

                            override fun onClick(show: Boolean) {
                                setQueueVisible(false)
                            }
                        })
                    }

                    // 設置 visualizerLayout 點擊回調，隱藏歌詞視圖
                    if (visualizerLayout != null) {
                        visualizerLayout!!.setOnClickListener { onLyricsHideClick(it) }
                    }

                    if (twoLyricView != null) {
                        twoLyricView!!.setOnLyricListener(object : PlayClickListener() {
                            // show true opens the lyric panel, and false opens the lyric options
                            // dialog with the adapter's context.
                            override fun onClick(show: Boolean) {
                                if (show) {
                                    setQueueVisible(true)
                                } else {
                                    showMoreDialog(context)
                                }
                            }
                        })
                    }

                    // 設置 backgroundCover 點擊回調
                    if (backgroundCover != null) {
                        backgroundCover!!.setOnClickListener { onPlayButtonClick(it) }
                    }

                    // 設置 blurCover 點擊回調，發送播放模式廣播
                    blurCover?.setOnClickListener { sendRepeatBroadcast(it) }

                    // 設置 coverImage 點擊回調
                    coverImage?.setOnClickListener { sendShuffleBroadcast(it) }

                    // 進度條時間顯示回調
                    if (seekBar != null) {
                        seekBar!!.setOnTimeChangedListener(object : MediaSeekBar.OnTimeChangedListener {
                            override fun onMaxTimeChanged(mediaSeekBar: MediaSeekBar, maxTime: String) {
                                // Labels update only when bindingAdapterPosition equals
                                // currentPosition, so other pages keep their text.
                                if (bindingAdapterPosition == currentPosition) {
                                    totalText?.setText(maxTime)
                                    totalTextAlt?.setText(maxTime)
                                }
                            }

                            override fun onProgressTimeChanged(mediaSeekBar: MediaSeekBar, progressTime: String) {
                                if (bindingAdapterPosition == currentPosition) {
                                    elapsedText?.setText(progressTime)
                                    elapsedTextAlt?.setText(progressTime)
                                }
                            }
                        })
                    }

                    // 拖動進度條時放大進度條並切換顯示的時間文字，放開時還原
                    if (seekBar != null) {
                        seekBar!!.setOnSeekListener(object : MediaSeekBar.OnSeekListener {
                            override fun onStartTracking(seekBar: MediaSeekBar?) {
                                if (bindingAdapterPosition == currentPosition) {
                                    if (seekBar != null) {
                                        // Dragging thickens the track: centerHeight is 2.5/8 of
                                        // the bar height, so a 48px bar gets top 16 and bottom 32,
                                        // and layer 0 copies layer 1's bounds. The cast expects
                                        // the progress drawable to be a LayerDrawable with at
                                        // least two layers.
                                        val layerDrawable = seekBar.getProgressDrawable() as LayerDrawable
                                        val progressDrawable = layerDrawable.getDrawable(1)
                                        val centerHeight = seekBar.height / 8.0f * 2.5f

                                        progressDrawable.setBounds(
                                            progressDrawable.getBounds().left,
                                            (((seekBar.height - centerHeight) / 2.0f).toInt()),
                                            progressDrawable.getBounds().right,
                                            seekBar.height - (((seekBar.height - centerHeight) / 2.0f).toInt())
                                        )
                                        layerDrawable.getDrawable(0).setBounds(
                                            progressDrawable.getBounds().left, progressDrawable.getBounds().top,
                                            progressDrawable.getBounds().right, progressDrawable.getBounds().bottom
                                        )

                                        seekBar.invalidate()
                                    }
                                    // Notifies currentPosition rather than this holder's own
                                    // position. The check above makes the two equal.
                                    notifyItemChanged(currentPosition, ApplyPayload.ANIMATE_TRIGGER_SHOW)
                                }
                            }

                            override fun onStopTracking(seekBar: MediaSeekBar?) {
                                if (bindingAdapterPosition == currentPosition) {
                                    if (seekBar != null) {
                                        val layerDrawable = seekBar.getProgressDrawable() as LayerDrawable
                                        val progressDrawable = layerDrawable.getDrawable(1)
                                        // Release goes back to an eighth of the height, the same
                                        // as fixProgressBounds: a 48px bar gives 6, so top 21 and
                                        // bottom 27.
                                        val centerHeight = seekBar.height / 8.0f

                                        progressDrawable.setBounds(
                                            progressDrawable.getBounds().left,
                                            (((seekBar.height - centerHeight) / 2.0f).toInt()),
                                            progressDrawable.getBounds().right,
                                            seekBar.height - (((seekBar.height - centerHeight) / 2.0f).toInt())
                                        )
                                        layerDrawable.getDrawable(0).setBounds(
                                            progressDrawable.getBounds().left, progressDrawable.getBounds().top,
                                            progressDrawable.getBounds().right, progressDrawable.getBounds().bottom
                                        )

                                        seekBar.invalidate()
                                    }
                                    notifyItemChanged(currentPosition, ApplyPayload.ANIMATE_TRIGGER_HIDE)
                                }
                            }

                            override fun onSeeking(seekBar: MediaSeekBar?, time: String?) {
                                if (bindingAdapterPosition == currentPosition) {
                                    elapsedText?.setText(time)
                                    elapsedTextAlt?.setText(time)
                                }
                            }
                        })
                    }
                }
            } else {
                iconAlt = itemView.findViewById<ImageView?>(ViewIds.iconAlt)
                statusBadge = itemView.findViewById<TextView?>(ViewIds.statusBadge)

                // 空狀態模式
                iconAlt?.setVisibility(View.VISIBLE)
                statusBadge?.setVisibility(View.VISIBLE)

                // Empty page: the cover group and time labels are half transparent and the seek
                // bar is disabled. bindItem skips type 0 pages, so these settings stay in place.
                coverImage?.setAlpha(0.5f)
                blurCover?.setAlpha(0.5f)
                backgroundCover?.setAlpha(0.5f)
                seekBar?.setAlpha(0.5f)
                elapsedTextAlt?.setAlpha(0.5f)
                totalTextAlt?.setAlpha(0.5f)

                seekBar?.setEnabled(false)
                twoLyricView?.setVisibility(View.GONE)
            }
        }

        /**
         * 顯示歌詞選單對話框
         */
        private fun showMoreDialog(context: Context?) {
            // Works on the application's current song, not this page's song. Search and import do
            // nothing. Delete clears the lyrics here and broadcasts clearQueueAction through the
            // application.
            if (context == null) return
            val song = MusicApplication.getInstance().currentSong
            val dialog = LyricOptionsDialog(context, song, ColorIds.colorTitle)
            dialog.setOnOptionClickListener(object : LyricOptionsDialog.OnOptionClickListener {
                override fun onSearchClick() {
                }

                override fun onImportClick() {
                }

                override fun onDeleteClick() {
                    this@PlayerPagerAdapter.clearLyrics()

                    val app = MusicApplication.getInstance()
                    if (app != null) {
                        val intent = IntentHelper.newActionIntent(app, PlaylistActions.of(app).clearQueueAction)
                        app.sendBroadcast(intent)
                    }
                }
            })
            dialog.show()
        }
    }

    /**
     * The order of levelIcons sets the play mode mapping in bindItem: mode 1 picks
     * playModeSequential, 2 playModeRepeatAll, 3 playModeRepeatOne and 4 playModeShuffle.
     */
    companion object {
        // 播放模式圖示
        private val levelIcons: IntArray = intArrayOf(
            DrawableIds.playModeSequential,
            DrawableIds.playModeRepeatAll,
            DrawableIds.playModeRepeatOne,
            DrawableIds.playModeShuffle
        )

        /**
         * Sets the starting thin track: layer 1 spans the middle eighth of the bar, so height 48
         * gives top (48 - 6)/2 = 21 and bottom 27, and layer 0 copies those bounds. onStopTracking
         * goes back to the same size.
         */
        private fun fixProgressBounds(seekBar: MediaSeekBar) {
            val height = seekBar.height

            // 獲取 LayerDrawable
            val drawable: Drawable? = seekBar.getProgressDrawable()
            // Throws ClassCastException if the progress drawable is null or not a LayerDrawable.
            val layerDrawable = drawable as LayerDrawable

            // 進度圖層（第二個圖層）
            val progressDrawable = layerDrawable.getDrawable(1)

            // 設置進度條的大小
            progressDrawable.setBounds(
                progressDrawable.getBounds().left, ((height - height / 8f) / 2.0f).toInt(),
                progressDrawable.getBounds().right,
                height - (((height - height / 8f) / 2.0f).toInt())
            )
            val centerDrawable = layerDrawable.getDrawable(0)
            centerDrawable.setBounds(
                progressDrawable.getBounds().left, progressDrawable.getBounds().top,
                progressDrawable.getBounds().right, progressDrawable.getBounds().bottom
            )

            // 刷新 View
            seekBar.invalidate()
        }
    }
}
