/*
 * Keeps a queue of videos and one reusable MediaPlayer that plays the entry at index as sound
 * only. setPlaylist picks the queue and starting entry, the play and pause methods move
 * playbackState through the codes listed on the class, and the completion listener chains each
 * finished entry into the next. stopPlayer frees the MediaPlayer and resetState forgets the queue,
 * so setPlaylist must be called again before anything plays. The last-played id is kept in a
 * DataStore, and plays are recorded through VideoRepository.
 */
package player

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import app.entity.Video
import app.util.SingletonHolder
import app.video.VideoRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The video player's engine when a video plays as audio: a playlist of videos played by one
 * MediaPlayer, with the loop, speed and sleep-timer settings that AudioPlayService reads.
 * playbackState: 0 none, 1 idle, 2 preparing, 3 playing, 4 completed, 5 stopped, 6 paused.
 */
class VideoPlayerManager private constructor(context: Context) {
    companion object : SingletonHolder<VideoPlayerManager, Context>(::VideoPlayerManager)

    /**
     * Holding the application context keeps the shared instance from pinning the Activity that
     * first asked for it.
     */
    private val context = context.applicationContext
    private var player: MediaPlayer? = null
    private var index = 0
    private var audioPlaying = false
    private var sleepTimeRemaining = 0L
    private var floatingVisible = false

    var playlist: List<Video>? = null
        private set
    var playbackState = 0
        private set
    var isLoopingEnabled = false
    var playMode = 0
    var playbackSpeed = 1f
    var videoType = 0
    var notificationStyle = 0
    /** The sleep time that AudioPlayService counts down when it starts; 0 for none. */
    var sleepTimeMs = 0L

    val currentVideo: Video?
        get() = playlist?.getOrNull(index)

    val isPlaying: Boolean
        get() = playbackState == 3 && player?.isPlaying == true

    /**
     * Outside states 3 to 6 the MediaPlayer may not be prepared, so the length falls back to the
     * video's stored duration and then to 0.
     */
    val duration: Long
        get() = player?.takeIf { playbackState in 3..6 }?.duration?.toLong() ?: currentVideo?.duration ?: 0L

    val position: Int
        get() = player?.takeIf { playbackState in 3..6 }?.currentPosition ?: 0

    fun setPlaylist(videos: List<Video>, position: Int) {
        playlist = videos
        index = position
    }

    fun setAudioPlaying(audioPlaying: Boolean) {
        this.audioPlaying = audioPlaying
    }

    fun setSleepTimeRemaining(millis: Long) {
        sleepTimeRemaining = millis
    }

    /** Plays the current video from its start as audio. */
    fun startPlayback() {
        val video = currentVideo ?: return
        audioPlaying = true
        // One MediaPlayer is reused across entries; reset brings it back to the idle state that
        // setDataSource requires, whatever it was doing before.
        val mediaPlayer = player ?: MediaPlayer().also { player = it }
        mediaPlayer.reset()
        // If setDataSource or prepare throws, the exception reaches the caller and playbackState
        // stays at 2.
        playbackState = 2
        if (video.uri.isNotEmpty()) {
            mediaPlayer.setDataSource(context, Uri.parse(video.uri))
        } else {
            mediaPlayer.setDataSource(video.path)
        }
        mediaPlayer.setOnCompletionListener { onCompletion() }
        mediaPlayer.prepare()
        mediaPlayer.isLooping = isLoopingEnabled
        mediaPlayer.start()
        playbackState = 3
    }

    /** Resumes a paused video, or starts the current one. */
    fun playCurrent() {
        val mediaPlayer = player
        // Only a paused player resumes where it stopped; from any other state, including 4 after
        // the last entry ended, the current entry starts again from its beginning.
        if (playbackState == 6 && mediaPlayer != null) {
            mediaPlayer.start()
            playbackState = 3
        } else {
            startPlayback()
        }
    }

    fun restartPlayback() {
        // With no MediaPlayer, because playback never started or was stopped, this falls back to a
        // full start of the current entry.
        val mediaPlayer = player ?: return startPlayback()
        mediaPlayer.seekTo(0)
        mediaPlayer.start()
        playbackState = 3
    }

    fun pausePlayback() {
        if (playbackState != 3) return
        player?.pause()
        playbackState = 6
    }

    /** Moves one video on, wrapping at the end, and plays it; fromUser is false for skips from the notification or session. */
    fun playNext(fromUser: Boolean) {
        val size = playlist?.size ?: return
        if (size == 0) return
        // Wraps forward: with 3 entries, index 2 becomes (2 + 1) % 3 = 0.
        index = (index + 1) % size
        startPlayback()
    }

    fun skipPrevious(fromUser: Boolean) {
        val size = playlist?.size ?: return
        if (size == 0) return
        // Adding size keeps the value non-negative before the remainder: with 3 entries, index 0
        // becomes (0 - 1 + 3) % 3 = 2.
        index = (index - 1 + size) % size
        startPlayback()
    }

    fun stopPlayer() {
        player?.let {
            // stop is only called in states where the player was prepared; a player left at 2 by a
            // failed prepare is released without it.
            if (playbackState in 3..6) it.stop()
            it.release()
        }
        player = null
        playbackState = 5
    }

    /**
     * Forgets the queue, position and timers but leaves the MediaPlayer as it is; stopPlayer is
     * what frees it.
     */
    fun resetState() {
        playlist = null
        index = 0
        audioPlaying = false
        sleepTimeRemaining = 0L
        sleepTimeMs = 0L
        playbackState = 0
    }

    /** The end of a video plays the next one; the end of the last leaves the player completed. */
    private fun onCompletion() {
        // With 3 entries, the end of index 1 plays index 2 because 2 < 3; the end of index 2 stops
        // with state 4 instead of wrapping as playNext would.
        if (index + 1 < (playlist?.size ?: 0)) {
            playNext(fromUser = false)
        } else {
            playbackState = 4
        }
    }

    fun isAudioPlaying(): Boolean = audioPlaying

    /** True while the floating window plays; this app has none, so only setFloatingVisible changes it. */
    fun isFloatingMode(): Boolean = floatingVisible

    fun setFloatingVisible(visible: Boolean) {
        floatingVisible = visible
    }

    fun setPlaying(playing: Boolean) {
        if (playing) playCurrent() else pausePlayback()
    }

    fun release() = stopPlayer()

    fun reset() = resetState()

    /** Records the play in the video store, which the recent list reads. */
    fun updatePlayTime(video: Video, time: Long) {
        VideoRepository.getInstance(context as android.app.Application).updatePlayTime(video, time)
    }

    private fun lastPlayKey(video: Video?) =
        longPreferencesKey(if (video?.isPrivateVideo == true) "last_play_encrypted_video_id" else "last_play_video_id")

    fun saveLastPlay(video: Video) {
        // The write runs on the IO dispatcher in a new scope, and this returns before it is done.
        MainScope().launch(Dispatchers.IO) { context.playerDataStore.edit { it[lastPlayKey(video)] = video.id } }
    }

    fun clearLastPlay() {
        MainScope().launch(Dispatchers.IO) { context.playerDataStore.edit { it.remove(lastPlayKey(null)) } }
    }

    /**
     * Suspends for the first value the store emits; -1 when no id was saved.
     */
    suspend fun getLastPlayId(): Long = context.playerDataStore.data.map { it[lastPlayKey(null)] ?: -1L }.first()

    /** Takes the videos out of the queue; the current one stays current if it is kept. */
    fun removeVideos(videos: MutableList<Video>) {
        val list = playlist ?: return
        val current = currentVideo
        val kept = list.filter { v -> videos.none { it.id == v.id } }
        playlist = kept
        // A kept current entry gets its new position: removing A from [A, B, C] while B plays
        // gives [B, C] with index 0. If the current entry was removed, index becomes kept.size,
        // past the end, so currentVideo is null.
        index = kept.indexOfFirst { it.id == current?.id }.let { if (it < 0) kept.size else it }
    }

    fun onVideoRenamed(video: Video, newName: String?) {
        playlist?.filter { it.id == video.id }?.forEach { it.title = newName ?: it.title }
    }
}
