/*
 * Reads a PlaylistPayload from the intent, clamps the start position into the list, and plays it
 * in a VideoView. Each started video records its play time and last play in VideoPlayerManager.
 * Previous and next wrap around the list, while completion only moves forward. The background
 * button hands the list and index to the manager and closes; the private button returns the
 * current video to the caller.
 */
package com.fenvaro.videoplayer

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import app.entity.Video
import com.fenvaro.video.videoplayercore.service.AudioPlayService
import payload.PlaylistPayload
import player.VideoPlayerManager
import res.R

/**
 * The video player: plays the handed queue from its position, with previous and next, and hands the
 * queue at the current video to AudioPlayService to go on as audio in the background.
 */
class VideoPlayerActivity : AppCompatActivity() {
    private lateinit var videoView: VideoView
    private lateinit var titleView: TextView
    private var videos: List<Video> = emptyList()
    /**
     * Always a valid index into videos once onCreate has passed the empty check; only play changes
     * it.
     */
    var index = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        videoView = findViewById(R.id.video_view)
        titleView = findViewById(R.id.tv_video_title)
        val payload = intent.getParcelableExtra<PlaylistPayload>(EXTRA_PAYLOAD)
        videos = payload?.videos ?: emptyList()
        // With no payload or an empty list the activity closes before any listener is set, so
        // currentVideo is never read.
        if (videos.isEmpty()) {
            finish()
            return
        }
        // A non-empty list means the payload was not null. For example, a position of 7 with 5
        // videos becomes 4, and -2 becomes 0.
        index = payload!!.position.coerceIn(0, videos.size - 1)
        // Stops after the last video; there is no wrap here.
        videoView.setOnCompletionListener { if (index + 1 < videos.size) play(index + 1) }
        // Adding size before the modulo keeps it non-negative. For example, index 0 of 5 gives (0
        // - 1 + 5) % 5 = 4.
        findViewById<TextView>(R.id.btn_previous).setOnClickListener { play((index - 1 + videos.size) % videos.size) }
        // For example, index 4 of 5 gives 5 % 5 = 0, the first video.
        findViewById<TextView>(R.id.btn_next).setOnClickListener { play((index + 1) % videos.size) }
        findViewById<TextView>(R.id.btn_background).setOnClickListener { playInBackground() }
        // The list that started the player moves the video to the private folder (result 1116).
        findViewById<TextView>(R.id.btn_private).setOnClickListener {
            // The extra "ARG_VIDEO" carries the video shown right now.
            setResult(1116, Intent().putExtra("ARG_VIDEO", currentVideo))
            finish()
        }
        play(index)
    }

    /**
     * Reads videos[index], so it throws if used before onCreate has filled the list.
     */
    val currentVideo: Video
        get() = videos[index]

    private fun play(position: Int) {
        // index is set first, so currentVideo and the buttons follow the video being played.
        index = position
        val video = videos[position]
        titleView.text = video.title
        // An empty uri falls back to the file path.
        videoView.setVideoURI(if (video.uri.isNotEmpty()) Uri.parse(video.uri) else Uri.parse(video.path))
        videoView.start()
        val player = VideoPlayerManager.getInstance(applicationContext)
        player.updatePlayTime(video, System.currentTimeMillis())
        player.saveLastPlay(video)
    }

    private fun playInBackground() {
        // Stopped first, so the view and the background audio never play at once.
        videoView.stopPlayback()
        val player = VideoPlayerManager.getInstance(applicationContext)
        player.setPlaylist(videos, index)
        player.setAudioPlaying(true)
        // A running service is told to start again through the manager. Otherwise only the service
        // is started, and the manager already holds the list, the index and the audio flag for it.
        if (AudioPlayService.getInstance() != null) {
            player.startPlayback()
        } else {
            startService(Intent(this, AudioPlayService::class.java))
        }
        finish()
    }

    override fun onPause() {
        super.onPause()
        // Only paused; nothing here starts playback again on resume.
        if (videoView.isPlaying) videoView.pause()
    }

    companion object {
        private const val EXTRA_PAYLOAD = "playlist_payload"

        fun intent(context: Context, payload: PlaylistPayload): Intent =
            Intent(context, VideoPlayerActivity::class.java).putExtra(EXTRA_PAYLOAD, payload)

        fun start(context: Context, payload: PlaylistPayload) {
            val intent = intent(context, payload)
            // An intent started from a non-activity context needs FLAG_ACTIVITY_NEW_TASK under
            // Android's rules.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
