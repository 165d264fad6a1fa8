/*
 * Builds a horizontal bar with a weighted column of title and artist text, followed by two image
 * buttons, and keeps them in step with one MediaControllerCompat. bindController registers a
 * shared callback and paints the controller's current metadata and state at once, so the bar is
 * correct before the first change arrives. unbindController removes that callback again. The
 * buttons never call the controller; they broadcast the actions PlaylistActions gives, so the
 * controller is only read.
 */
package com.fenvaro.musiclib.view

import android.app.Activity
import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import app.music.IntentHelper
import app.music.PlaylistActions
import media.PlaybackHelper
import res.R

/**
 * The mini player bar of the library screen: the playing song's title and artist from the session's
 * controller, play/pause and next to the music service; a tap on the bar opens the now-playing pager.
 */
class PlayControlBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val titleView = TextView(context)
    val artistView = TextView(context)
    val playPauseButton = ImageButton(context)
    val nextButton = ImageButton(context)
    /**
     * The controller holding the registered callback; null while unbound, so a second
     * unbindController call does nothing more.
     */
    private var controller: MediaControllerCompat? = null

    /**
     * One callback object serves every bind, so the instance given to registerCallback is the same
     * one later passed to unregisterCallback.
     */
    private val callback = object : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) = showMetadata(metadata)
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) = showState(state)
    }

    init {
        gravity = Gravity.CENTER_VERTICAL
        val texts = LinearLayout(context).apply { orientation = VERTICAL }
        texts.addView(titleView)
        texts.addView(artistView)
        // Width 0 with weight 1 gives the text column all the width the two buttons leave.
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        playPauseButton.setImageResource(R.drawable.icon_play)
        nextButton.setImageResource(R.drawable.car_next)
        addView(playPauseButton)
        addView(nextButton)
        val actions = PlaylistActions.of(context)
        playPauseButton.setOnClickListener { context.sendBroadcast(IntentHelper.newActionIntent(context, actions.playPauseAction)) }
        nextButton.setOnClickListener { context.sendBroadcast(IntentHelper.newActionIntent(context, actions.nextAction)) }
        // The now-playing screen opens only when the view's context is an Activity; with any other
        // context the tap does nothing.
        setOnClickListener { (context as? Activity)?.let { PlaybackHelper.showNowPlaying(it) } }
    }

    fun bindController(controller: MediaControllerCompat) {
        // Unbinding first keeps the callback from staying registered on an earlier controller when
        // the bar is bound again.
        unbindController()
        this.controller = controller
        controller.registerCallback(callback)
        showMetadata(controller.metadata)
        showState(controller.playbackState)
    }

    fun unbindController() {
        controller?.unregisterCallback(callback)
        controller = null
    }

    private fun showMetadata(metadata: MediaMetadataCompat?) {
        // A null metadata clears both texts.
        titleView.text = metadata?.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
        artistView.text = metadata?.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
    }

    private fun showState(state: PlaybackStateCompat?) {
        // The icon shows what a tap would do: pause while the state counts as playing, play
        // otherwise.
        playPauseButton.setImageResource(if (PlaybackHelper.instance.isStatePlaying(state)) R.drawable.icon_pause else R.drawable.icon_play)
    }
}
