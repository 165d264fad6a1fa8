package com.fenvaro.video.videoplayercore.service

import android.content.Intent
import android.os.CountDownTimer
import android.util.Log
import player.VideoPlayerManager

/**
 * Ticks every 1000 ms and stores the remaining time in VideoPlayerManager. When it finishes it
 * broadcasts MSG_EXIT_AUDIO_PLAY, an action the service's receiver filter registers.
 */
internal class SleepTimer(millisInFuture: Long, private val service: AudioPlayService) :
    CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        Log.d(
            AudioPlayService.getServiceTag(),
            "onTick: millisUntilFinished$millisUntilFinished"
        )
        VideoPlayerManager.getInstance(service.applicationContext).setSleepTimeRemaining(millisUntilFinished)
    }

    override fun onFinish() {
        Log.d(AudioPlayService.getServiceTag(), "onFinish: ")
        service.sendBroadcast(Intent("com.fenvaro.video.videoplayercore.MSG_EXIT_AUDIO_PLAY"))
    }
}
