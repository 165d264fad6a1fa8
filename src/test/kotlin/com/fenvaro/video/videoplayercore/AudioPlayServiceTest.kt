/*
 * Writes three MP4s, registers them, scans through VideoRepository and loads the folder's videos
 * ordered by title. It hands them to the singleton VideoPlayerManager with a 5 s sleep timer and
 * then creates AudioPlayService. The service starts playback, publishes the state on the media
 * session held by its private AudioPlayServiceManager, and posts a foreground notification. That
 * notification's Pause and Next actions drive the same player. Advancing the main looper past the
 * sleep time ends playback and makes the service stop itself.
 */
package com.fenvaro.video.videoplayercore

import android.app.Application
import app.entity.Video
import android.support.v4.media.session.PlaybackStateCompat
import app.video.VideoRepository
import com.fenvaro.video.videoplayercore.service.AudioPlayService
import music.player.equalizer.bass.boost.PlayerRun
import manager.AudioPlayServiceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import player.VideoPlayerManager
import stubs.media.MediaRun
import java.io.File
import java.util.concurrent.TimeUnit

/** Background audio: a scanned video plays in AudioPlayService, the notification pauses it and skips once, the sleep timer ends it. */
@RunWith(RobolectricTestRunner::class)
class AudioPlayServiceTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun notificationPausesAndSleepTimerStops() {
        val dir = folder.newFolder("Clips")
        for (name in listOf("beach", "cove", "dune")) MediaRun.writeMp4(File(dir, "$name.mp4"), 60000)
        MediaRun.register(dir)
        val app = RuntimeEnvironment.getApplication() as Application
        val repository = VideoRepository.getInstance(app)
        var scanned = false
        // The observer receives a null error on success, which sets scanned; on a failure it stays
        // false and the wait times out.
        repository.scanVideos().observeForever { error -> scanned = error == null }
        PlayerRun.waitUntil("the scan") { scanned }
        var videos: List<Video>? = null
        // Title order starts the playlist at beach, so the Next action below moves to cove.
        repository.getFolderVideos(dir.path, "title", true, false).observeForever { videos = it }
        PlayerRun.waitUntil("the folder's videos") { videos != null }

        val player = VideoPlayerManager.getInstance(app)
        player.setPlaylist(videos!!, 0)
        // 5000 ms, so advancing the looper by 6 s below takes it past the timer.
        player.sleepTimeMs = 5000
        val service = Robolectric.buildService(AudioPlayService::class.java).create().get()
        assertTrue(player.isPlaying)
        // The media session shows the playing state, looping or not.
        val session = (AudioPlayService::class.java.getDeclaredField("audioPlayServiceManager").apply { isAccessible = true }.get(service) as AudioPlayServiceManager).mediaSession
        assertEquals(PlaybackStateCompat.STATE_PLAYING, session.controller.playbackState.state)

        val notification = shadowOf(service).lastForegroundNotification
        // PendingIntent.send delivers the action, and idling the main looper lets the service
        // handle it before the check.
        notification.actions.first { it.title == "Pause" }.actionIntent.send()
        ShadowLooper.idleMainLooper()
        assertEquals(6, player.playbackState)
        notification.actions.first { it.title == "Next" }.actionIntent.send()
        ShadowLooper.idleMainLooper()
        // Next moves on from beach to cove even while playback is paused.
        assertEquals("cove.mp4", player.currentVideo?.displayName)

        // Six seconds of looper time passes the 5 s sleep timer, which clears the current video
        // and makes the service stop itself.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        assertEquals(null, player.currentVideo)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
