/*
 * Runs a foreground service that keeps the current video playing as audio. VideoPlayerManager is
 * the single holder of player state: every property here reads through to it, and every action
 * calls it. Each action follows the same order: change the player, save the current video under a
 * key built from position and duration, push the new state into the media session, then broadcast
 * an action string so other listeners can refresh. The static instance is non-null only between
 * onCreate and onDestroy. A SleepTimer ends playback by broadcasting MSG_EXIT_AUDIO_PLAY, which is
 * one of the actions the receiver registered in onCreate listens for.
 */
package com.fenvaro.video.videoplayercore.service

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.widget.Toast
import com.fenvaro.video.videoplayercore.R
import com.fenvaro.video.videoplayercore.receiver.NotificationReceiver
import utils.KeyUtils
import app.entity.Video
import callback.PlaybackCallback
import player.VideoPlayerManager
import manager.AudioPlayServiceManager
import manager.NotificationHelper
import java.util.Locale

/**
 * Foreground service that keeps the current video playing as audio in the
 * background. It mirrors the player state into the media session and the
 * notification and forwards user actions (play / pause / next / previous /
 * sleep timer) to the player.
 */
class AudioPlayService : Service(), PlaybackCallback {

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy, so callers get null whenever the service is
         * not running.
         */
        private var instance: AudioPlayService? = null
        private var TAG: String = "AudioPlayService"

        @Synchronized
        fun getInstance(): AudioPlayService? = instance

        fun getServiceTag(): String = TAG
    }

    private lateinit var notification: Notification
    private lateinit var audioPlayServiceManager: AudioPlayServiceManager
    private lateinit var notificationHelper: NotificationHelper
    /**
     * Stays null until a positive sleep time is read in startSleepTimer, and every path that stops
     * playback cancels it.
     */
    private var sleepTimer: CountDownTimer? = null
    private lateinit var notificationReceiver: NotificationReceiver

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Reads the position and duration at the moment of the call, so each save stores the key for
     * the current point of playback.
     */
    private fun buildSettingsKey(): String =
        KeyUtils.buildKey(
            VideoPlayerManager.getInstance(applicationContext).position,
            KeyUtils.formatTime(duration)
        )

    /**
     * Passing true to stopForeground also removes the notification, unlike pause, which passes
     * false and keeps it.
     */
    private fun stopPlayService() {
        stopForeground(true)
        stopSelf()
    }

    private val isLooping: Boolean
        get() = VideoPlayerManager.getInstance(applicationContext).isLoopingEnabled

    val playMode: Int
        get() = VideoPlayerManager.getInstance(applicationContext).playMode

    val currentVideo: Video?
        get() = VideoPlayerManager.getInstance(applicationContext).currentVideo

    val playlist: List<Video>?
        get() = VideoPlayerManager.getInstance(applicationContext).playlist


    /**
     * Runs after every player change so the media session matches the player. The session is
     * marked active on every update, and the same fixed set of transport actions is advertised
     * whatever the state.
     */
    private fun updatePlaybackState() {
        val settings = VideoPlayerManager.getInstance(applicationContext)
        // Maps the player's own state codes onto media session states
        val state = when (settings.playbackState) {
            // The player's codes map as follows: 1, 2, 4 and 6 show as paused, 3 as playing, 5 as
            // stopped, and any other code as none.
            1, 2, 4, 6 -> PlaybackStateCompat.STATE_PAUSED
            3 -> PlaybackStateCompat.STATE_PLAYING

            5 -> PlaybackStateCompat.STATE_STOPPED
            else -> PlaybackStateCompat.STATE_NONE
        }

        val builder = PlaybackStateCompat.Builder().apply {
            setActions(
                PlaybackStateCompat.ACTION_STOP
                        or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_PLAY
                        or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        or PlaybackStateCompat.ACTION_PLAY_PAUSE
            )
            setState(
                state,
                settings.position.toLong(),
                settings.playbackSpeed,
            )
        }
        // mediaSession is only available after attach in onCreate, so an update that runs before
        // attach would fail on the lateinit field.
        val session = audioPlayServiceManager.mediaSession
        session.setActive(true)
        session.setPlaybackState(builder.build())
    }

    override fun onBind(intent: Intent?): IBinder {
        return LocalBinder()
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(
            TAG,
            "---------------------------onCreate: -----------------------------"
        )
        // Published first so that code reached through getInstance during the rest of setup
        // already finds this service.
        instance = this

        // Registered before playback starts, so the broadcasts sent by resumePlayback and the
        // timer have a live receiver in this process.
        registerActionReceivers()

        VideoPlayerManager.getInstance(applicationContext)
        audioPlayServiceManager = AudioPlayServiceManager()
        notificationHelper = NotificationHelper()

        // Must precede resumePlayback, because that method calls updatePlaybackState, which reads
        // the media session.
        audioPlayServiceManager.attach(this, this)
        resumePlayback()
        // Runs on every service creation, so a sleep time already stored in the player restarts
        // its countdown from its full value.
        startSleepTimer()

        // Built after the session already holds the first playback state. The id 900001 is also
        // used for startForeground, cancelNotification and the activity PendingIntent request
        // code.
        notification = notificationHelper.buildNotification(
            this@AudioPlayService,
            900001,
            audioPlayServiceManager.mediaSession,
            false
        )
        startForeground(900001, notification)
    }

    private fun registerActionReceivers() {
        notificationReceiver = NotificationReceiver()
        val filter = IntentFilter()
        filter.addAction("com.fenvaro.video.videoplayercore.CLICK_NOTIFICATION_START_OR_RESUME")
        filter.addAction("com.fenvaro.video.videoplayercore.CLICK_NOTIFICATION_PAUSE")
        filter.addAction("com.fenvaro.video.videoplayercore.CLICK_NOTIFICATION_NEXT")
        filter.addAction("com.fenvaro.video.videoplayercore.CLICK_NOTIFICATION_PREV")
        filter.addAction("com.fenvaro.video.videoplayercore.MSG_VIDEO_RENAME")
        filter.addAction("com.fenvaro.video.videoplayercore.CLICK_NOTIFICATION")
        filter.addAction("com.fenvaro.video.videoplayercore.MSG_PLAYER_START")
        filter.addAction("com.fenvaro.video.videoplayercore.MSG_EXIT_NOTIFICATION")
        filter.addAction("com.fenvaro.video.videoplayercore.MSG_EXIT_AUDIO_PLAY")

        // From API 33 a receiver registered at runtime is given an export flag. NOT_EXPORTED
        // limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(notificationReceiver, filter)
        }
    }

    /**
     * Starts playback of the current video, if there is one, and refreshes
     * the media session.
     */
    private fun resumePlayback() {
        // With no current video, onCreate still posts the notification, but no playback, save or
        // broadcast happens.
        val video = currentVideo ?: return
        VideoPlayerManager.getInstance(applicationContext).startPlayback()
        audioPlayServiceManager.saveVideo(buildSettingsKey(), video)
        updatePlaybackState()
        sendBroadcast(Intent("com.fenvaro.video.videoplayercore.MSG_NOTIFICATION_START_OR_RESUME"))
    }

    private fun startSleepTimer() {
        val sleepTime = VideoPlayerManager.getInstance(applicationContext).sleepTimeMs
        Log.d(TAG, "onAudioSleep: sleepTimeMs$sleepTime")
        // Cancels any earlier countdown so that only one timer is ever running.
        sleepTimer?.cancel()
        if (sleepTime > 0) {
            // Uses integer division, so 45000 ms reads "45 second", 59999 ms reads "59 second" and
            // 150000 ms reads "2 minutes", because the rest is dropped.
            val time = if (sleepTime < 60 * 1000) {
                (sleepTime / 1000).toString() + " second"
            } else {
                (sleepTime / 60 / 1000).toString() + " minutes"
            }
            val text = String.format(
                Locale.US,
                getString(R.string.video_sleep_hint),
                time
            )
            Toast.makeText(this@AudioPlayService, text, Toast.LENGTH_SHORT).show()
            // The timer gets the full sleep time, not the rounded figure shown in the toast.
            sleepTimer = SleepTimer(sleepTime, this).also { it.start() }
        }
    }

    val videoType: Int
        get() = VideoPlayerManager.getInstance(applicationContext).videoType


    val isPlayingAudio: Boolean
        get() = VideoPlayerManager.getInstance(applicationContext).isPlaying

    val duration: Long
        get() = VideoPlayerManager.getInstance(applicationContext).duration


    val playPosition: Int
        get() = VideoPlayerManager.getInstance(applicationContext).position

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "---------------------------onDestroy: -----------------------------")
        // Teardown undoes onCreate: the notification, the session manager, the playing flag, the
        // instance, the timer, the session and then the receiver.
        notificationHelper.cancelNotification(this, 900001)
        notificationHelper.detach(this)
        VideoPlayerManager.getInstance(applicationContext).setAudioPlaying(false)
        instance = null
        sleepTimer?.cancel()
        audioPlayServiceManager.release()
        unregisterReceiver(notificationReceiver)
        stopPlayService()
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            val action = intent.action
            Log.d(TAG, "onStartCommand: action=$action")
        }
        // Only logs the action. NOT_STICKY means the system will not recreate the service on its
        // own after killing it.
        return START_NOT_STICKY
    }

    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }

    /**
     * The playback callbacks route into the same public methods, so each path saves, updates the
     * session and broadcasts in the same way.
     */
    override fun onPlay() {
        super.onPlay()
        play()
    }

    override fun onNext() {
        super.onNext()
        skipToNext()
    }

    override fun onPause() {
        super.onPause()
        pause()
    }

    override fun onPrevious() {
        super.onPrevious()
        skipToPrevious()
    }

    /**
     * Saves the new position straight away and posts a second session update 3000 ms later on the
     * main thread. Each call queues its own delayed update.
     */
    public fun updateProgress() {
        val video = currentVideo ?: return
        audioPlayServiceManager.saveVideo(buildSettingsKey(), video)
        updatePlaybackState()
        sendBroadcast(Intent("com.fenvaro.video.videoplayercore.MSG_CHANGE_TIME"))
        mainHandler.postDelayed({ updatePlaybackState() }, 3000)
    }

    fun stopAudio() {
        sleepTimer?.cancel()
        VideoPlayerManager.getInstance(this).setAudioPlaying(false)
        stopPlayService()
    }

    fun saveAudioItem() {
        val video = currentVideo ?: return
        audioPlayServiceManager.saveVideo(buildSettingsKey(), video)
    }

    fun skipToNext() {
        VideoPlayerManager.getInstance(applicationContext).playNext(fromUser = false)
        saveAudioItem()
        updatePlaybackState()
        sendBroadcast(Intent("com.fenvaro.video.videoplayercore.MSG_NOTIFICATION_NEXT"))
    }

    fun pause() {
        // Leaves foreground status but keeps the notification, so the user can resume playback
        // from it.
        stopForeground(false)
        VideoPlayerManager.getInstance(applicationContext).pausePlayback()
        updatePlaybackState()
        sendBroadcast(Intent("com.fenvaro.video.videoplayercore.MSG_NOTIFICATION_PAUSE"))
    }

    fun skipToPrevious() {
        VideoPlayerManager.getInstance(applicationContext).skipPrevious(false)
        saveAudioItem()
        updatePlaybackState()
        sendBroadcast(Intent("com.fenvaro.video.videoplayercore.MSG_NOTIFICATION_PREV"))
    }

    fun play() {
        val settings = VideoPlayerManager.getInstance(applicationContext)
        // State 4 appears as paused in the session, but play restarts it through restartPlayback,
        // while any other state resumes with playCurrent.
        if (settings.playbackState == 4) {
            settings.restartPlayback()
        } else {
            settings.playCurrent()
        }
        updatePlaybackState()
        sendBroadcast(Intent("com.fenvaro.video.videoplayercore.MSG_NOTIFICATION_START_OR_RESUME"))
    }

    fun onVideoRenamed(reVideo: Video?, reName: String?) {
        // The renamed video and its new name are only checked for null; the save always uses the
        // current video and a fresh key.
        if (reVideo == null || reName == null) return
        val video = currentVideo
        video?.let { audioPlayServiceManager.saveVideo(buildSettingsKey(), it) }
    }

    fun notifyStopAudio() {
        updatePlaybackState()
        sendBroadcast(Intent("com.fenvaro.video.videoplayercore.MSG_STOP_AUDIO_PLAY"))
    }

    fun openMainUi() {
        val intent = Intent().apply {
            action = "$packageName.video.player"
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        val listIntent = Intent().apply {
            action = "$packageName.video.list"
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        val mainIntent = Intent().apply {
            action = "$packageName.video.main"
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        val notificationStyle =
            VideoPlayerManager.getInstance(applicationContext).notificationStyle
        var pendingIntent: PendingIntent? = null
        // PendingIntent.getActivities builds a back stack whose last intent ends on top. Style 0
        // stacks main then player, and any other style stacks main, list, then player.
        if (notificationStyle == 0) {
            pendingIntent = PendingIntent.getActivities(
                this@AudioPlayService,
                900001,
                arrayOf(
                    mainIntent,
                    intent
                ),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
            )
            // If sending fails because the PendingIntent was cancelled, the same stack is started
            // directly.
            try {
                pendingIntent.send()
            } catch (e: PendingIntent.CanceledException) {
                e.printStackTrace()
                try {
                    startActivities(
                        arrayOf(
                            mainIntent,
                            intent
                        )
                    )
                } catch (e1: ActivityNotFoundException) {
                    // If some activity in the stack cannot be resolved, only the player screen is
                    // started.
                    startActivities(arrayOf(intent))
                }
            }
        } else {
            pendingIntent = PendingIntent.getActivities(
                this@AudioPlayService,
                900001,
                arrayOf(
                    mainIntent,
                    listIntent,
                    intent
                ),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
            )
            try {
                pendingIntent.send()
            } catch (e: PendingIntent.CanceledException) {
                e.printStackTrace()
                try {
                    startActivities(
                        arrayOf(
                            mainIntent,
                            listIntent,
                            intent
                        )
                    )
                } catch (e1: ActivityNotFoundException) {
                    startActivities(arrayOf(intent))
                }
            }
        }

        // Opening the UI always ends background audio, whichever style and path was taken.
        stopAudio()
    }

    /**
     * Declares no members, so bound clients get no access to the service through it and use
     * getInstance instead.
     */
    inner class LocalBinder : Binder()

    /**
     * Unlike stopAudio, this also stops the player and resets its state before the service stops
     * itself.
     */
    fun releasePlayer() {
        sleepTimer?.cancel()
        VideoPlayerManager.getInstance(applicationContext).stopPlayer()
        VideoPlayerManager.getInstance(applicationContext).resetState()
        stopPlayService()
    }
}
