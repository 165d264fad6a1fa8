/*
 * Inflates the car screen's layout into itself, finds its controls once in init and forwards every
 * click to one optional listener. Only playMode is stored; playing and favourite state are just
 * shown as icons by setPlaying and setFavorite. The play mode button cycles the four modes locally
 * and reports the new index through onModeSwitched, while setPlayMode calls onPlayModeChanged on
 * every real change, whether from a click or from outside. Progress is set as a fraction of the
 * bar's max, directly or from position and duration.
 */
package com.fenvaro.library

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.music.IntentHelper
import app.music.PlaylistActions
import library.R

/**
 * The car screen's big buttons: the song, its progress, play/pause, next, play mode, favourite,
 * queue, the list and exit. Play modes count from 0 (sequential, repeat all, repeat one, shuffle).
 * The favourite button asks the service to toggle the favourite; the new state comes back through
 * setFavorite.
 */
class CarModeView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    interface OnCarModeListener {
        fun onPlayPauseToggled()
        fun onSkipNext()
        fun onModeSwitched(i: Int)
        fun onPlayModeChanged()
        fun onFavoriteChanged()
        fun openPlayQueue()
        fun openNowPlaying()
        fun onSwitchLayout()
        fun onExitRequested()
    }

    private val carModeText: TextView
    private val songTitle: TextView
    private val songArtist: TextView
    private val progress: ProgressBar
    private val playModeButton: ImageView
    private val playPauseButton: ImageView
    private val favoriteButton: ImageView
    private var listener: OnCarModeListener? = null
    /**
     * -1 so that the first setPlayMode(0) in init counts as a change and sets the icon.
     */
    private var playMode = -1

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.car_mode_view, this)
        carModeText = findViewById(R.id.car_mode_title)
        songTitle = findViewById(R.id.car_mode_song_title)
        songArtist = findViewById(R.id.car_mode_song_artist)
        progress = findViewById(R.id.car_mode_progress)
        playModeButton = findViewById(R.id.car_mode_play_mode)
        playPauseButton = findViewById(R.id.car_mode_play_pause)
        favoriteButton = findViewById(R.id.car_mode_favorite)
        // These run before any listener is set, so the initial state triggers no callbacks.
        setPlaying(false)
        setFavorite(false)
        setPlayMode(0)
        playPauseButton.setOnClickListener { listener?.onPlayPauseToggled() }
        findViewById<View>(R.id.car_mode_next).setOnClickListener { listener?.onSkipNext() }
        playModeButton.setOnClickListener {
            // Wraps round: after shuffle (3) comes sequential (0); setPlayMode fires
            // onPlayModeChanged before onModeSwitched.
            setPlayMode((playMode + 1) % MODE_ICONS.size)
            listener?.onModeSwitched(playMode)
        }
        favoriteButton.setOnClickListener {
            // Broadcasts the favourite action first; the listener only learns that a toggle was
            // asked for, not the new state.
            context.sendBroadcast(IntentHelper.newActionIntent(context, PlaylistActions.of(context).favoriteAction))
            listener?.onFavoriteChanged()
        }
        findViewById<View>(R.id.car_mode_song).setOnClickListener { listener?.openNowPlaying() }
        findViewById<View>(R.id.car_mode_queue).setOnClickListener { listener?.openPlayQueue() }
        findViewById<View>(R.id.car_mode_list).setOnClickListener { listener?.onSwitchLayout() }
        findViewById<View>(R.id.car_mode_exit).setOnClickListener { listener?.onExitRequested() }
    }

    fun setOnCarModeListener(listener: OnCarModeListener?) {
        this.listener = listener
    }

    fun setCarModeText(text: String?) {
        carModeText.text = text
    }

    fun setSongInfo(title: String?, artist: String?) {
        songTitle.text = title
        songArtist.text = artist
    }

    fun setPlaying(playing: Boolean) {
        playPauseButton.setImageResource(if (playing) R.drawable.icon_pause else R.drawable.icon_play)
    }

    fun setFavorite(favorite: Boolean) {
        favoriteButton.setImageResource(if (favorite) R.drawable.car_favorite_on else R.drawable.car_favorite_off)
    }

    /** Shows [mode] (0 to 3; a mode not yet loaded shows as sequential) and tells the listener of a change. */
    fun setPlayMode(mode: Int) {
        // Repeating the current mode does nothing, so there is no icon reload and no callback.
        if (mode == playMode) return
        playMode = mode
        // The clamp keeps the icon lookup in range for any index; the stored mode stays as given.
        playModeButton.setImageResource(MODE_ICONS[mode.coerceIn(0, MODE_ICONS.size - 1)])
        listener?.onPlayModeChanged()
    }

    /** The played part of the song, from 0 to 1. */
    fun setPercentage(percentage: Float) {
        // E.g. 0.25 on a bar with max 1000 gives progress 250.
        progress.progress = (percentage * progress.max).toInt()
    }

    fun setProgress(position: Int, duration: Int) {
        // Float division, e.g. 30000 of 120000 ms gives 0.25; with duration 0 and position 0 it
        // gives NaN, which becomes progress 0.
        setPercentage(position.toFloat() / duration)
    }

    private companion object {
        val MODE_ICONS = intArrayOf(R.drawable.car_mode_sequential, R.drawable.car_mode_repeat_all,
            R.drawable.car_mode_repeat_one, R.drawable.car_mode_shuffle)
    }
}
