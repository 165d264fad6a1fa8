/*
 * Follows a media controller through its callback for the song's length and the playback state,
 * while a ticker moves the thumb every 500 ms during playback. Its own change listener turns a
 * drag into seekTo on release and reports times to the two listener interfaces. The tracking flag
 * keeps the ticker off the thumb during a drag.
 */
package com.fenvaro.musiclib.view

import android.content.Context
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * A seek bar that follows a media session: its length is the song's, its progress the playing
 * position, and a drag seeks the session when the user lets go.
 */
class MediaSeekBar(context: Context, attrs: AttributeSet?) : AppCompatSeekBar(context, attrs) {
    interface OnTimeChangedListener {
        fun onMaxTimeChanged(mediaSeekBar: MediaSeekBar, maxTime: String)
        fun onProgressTimeChanged(mediaSeekBar: MediaSeekBar, progressTime: String)
    }

    interface OnSeekListener {
        fun onStartTracking(seekBar: MediaSeekBar?)
        fun onStopTracking(seekBar: MediaSeekBar?)
        fun onSeeking(seekBar: MediaSeekBar?, time: String?)
    }

    private var controller: MediaControllerCompat? = null
    private var timeListener: OnTimeChangedListener? = null
    private var seekListener: OnSeekListener? = null
    private var tracking = false
    private var state: PlaybackStateCompat? = null

    private val ticker = object : Runnable {
        override fun run() {
            val state = state ?: return
            // During a drag the ticker stops without reposting, and it starts again on the next
            // playback state change.
            if (tracking) return
            var position = state.position
            if (state.state == PlaybackStateCompat.STATE_PLAYING) {
                // The state's position is as of lastPositionUpdateTime, so the elapsed time times
                // the speed is added: 10000 ms reported 2000 ms ago at speed 1.5 shows 13000 ms.
                position += ((SystemClock.elapsedRealtime() - state.lastPositionUpdateTime) * state.playbackSpeed).toLong()
                // Only a playing state reposts; a paused or stopped state sets the thumb once.
                postDelayed(this, 500)
            }
            progress = position.coerceIn(0, max.toLong()).toInt()
        }
    }

    private val callback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            this@MediaSeekBar.state = state
            // Removing the pending tick first keeps a single tick loop when several states arrive
            // close together.
            removeCallbacks(ticker)
            ticker.run()
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            // Null metadata or a missing duration gives a length of 0.
            max = metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)?.toInt() ?: 0
            timeListener?.onMaxTimeChanged(this@MediaSeekBar, format(max))
        }
    }

    init {
        // super is called so the bar keeps this listener. Calling setOnSeekBarChangeListener from
        // outside would replace it and end seeking, so the listener interfaces are the way in.
        super.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Runs for ticker updates as well as for drags; onSeeking runs only for the user's
                // own moves.
                timeListener?.onProgressTimeChanged(this@MediaSeekBar, format(progress))
                if (fromUser) seekListener?.onSeeking(this@MediaSeekBar, format(progress))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                tracking = true
                seekListener?.onStartTracking(this@MediaSeekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                tracking = false
                // The session is sought only when the finger lifts, not on every move.
                controller?.transportControls?.seekTo(progress.toLong())
                seekListener?.onStopTracking(this@MediaSeekBar)
            }
        })
    }

    /** Follows [controller]'s session from now on; null stops following. */
    fun setMediaController(controller: MediaControllerCompat?) {
        if (controller === this.controller) return
        this.controller?.unregisterCallback(callback)
        this.controller = controller
        removeCallbacks(ticker)
        if (controller != null) {
            controller.registerCallback(callback)
            // Metadata goes first so that max is set before the current position is clamped to it.
            callback.onMetadataChanged(controller.metadata)
            callback.onPlaybackStateChanged(controller.playbackState)
        }
    }

    fun setOnTimeChangedListener(listener: OnTimeChangedListener?) {
        timeListener = listener
    }

    fun setOnSeekListener(listener: OnSeekListener?) {
        seekListener = listener
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(ticker)
        super.onDetachedFromWindow()
    }

    /**
     * 125000 ms gives "02:05". Minutes are not wrapped, so 75 minutes show as "75:00".
     */
    private fun format(millis: Int) = "%02d:%02d".format(millis / 60000, millis / 1000 % 60)
}
