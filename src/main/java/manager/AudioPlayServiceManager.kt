/*
 * attach must run first: it creates the session that saveVideo and release use, and until then
 * they throw because the lateinit field is unset.
 */
package manager

import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import app.entity.Video
import callback.PlaybackCallback

/** The background audio's media session: hands its transport controls to the service and shows the saved video. */
class AudioPlayServiceManager {
    lateinit var mediaSession: MediaSessionCompat
        private set

    fun attach(context: Context, callback: PlaybackCallback) {
        mediaSession = MediaSessionCompat(context, "AudioPlayService")
        // Play, pause, next and previous from the session go straight to the PlaybackCallback;
        // other transport commands are not handled here.
        mediaSession.setCallback(object : MediaSessionCompat.Callback() {
            override fun onPlay() = callback.onPlay()
            override fun onPause() = callback.onPause()
            override fun onSkipToNext() = callback.onNext()
            override fun onSkipToPrevious() = callback.onPrevious()
        })
    }

    /** Puts the video into the session's metadata under the key. */
    fun saveVideo(key: String, video: Video) {
        // Each call replaces the whole metadata: the media id is the key, plus the title and
        // duration.
        mediaSession.setMetadata(
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, key)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, video.title)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, video.duration)
                .build()
        )
    }

    fun release() {
        // Set inactive before it is released; the session cannot be used after release.
        mediaSession.setActive(false)
        mediaSession.release()
    }
}
