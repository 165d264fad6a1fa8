/*
 * Maps each broadcast action to one call on the running AudioPlayService: play, pause, next,
 * previous and open from the notification, and the app's rename, player-start and exit messages.
 */
package com.fenvaro.video.videoplayercore.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.fenvaro.video.videoplayercore.service.AudioPlayService

/**
 * Hands the background audio's notification actions and the app's audio messages to the running
 * AudioPlayService; with no service running they are dropped.
 */
class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Checked before the action is read, so no action has any effect without a running
        // service.
        val service = AudioPlayService.getInstance() ?: return
        // Actions not listed here fall through and do nothing. Rename passes the service's current
        // video with the "name" extra, which is null when the extra is missing. Both exit messages
        // end in releasePlayer.
        when (intent.action) {
            "com.fenvaro.video.videoplayercore.CLICK_NOTIFICATION_START_OR_RESUME" -> service.play()
            "com.fenvaro.video.videoplayercore.CLICK_NOTIFICATION_PAUSE" -> service.pause()
            "com.fenvaro.video.videoplayercore.CLICK_NOTIFICATION_NEXT" -> service.skipToNext()
            "com.fenvaro.video.videoplayercore.CLICK_NOTIFICATION_PREV" -> service.skipToPrevious()
            "com.fenvaro.video.videoplayercore.CLICK_NOTIFICATION" -> service.openMainUi()
            "com.fenvaro.video.videoplayercore.MSG_VIDEO_RENAME" ->
                service.onVideoRenamed(service.currentVideo, intent.getStringExtra("name"))
            // The video player took over: the audio service steps aside and leaves the player to it.
            "com.fenvaro.video.videoplayercore.MSG_PLAYER_START" -> service.stopAudio()
            "com.fenvaro.video.videoplayercore.MSG_EXIT_NOTIFICATION",
            "com.fenvaro.video.videoplayercore.MSG_EXIT_AUDIO_PLAY" -> service.releasePlayer()
        }
    }
}
