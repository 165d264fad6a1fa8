/*
 * Wraps the list in one playlist payload that starts at its first item and hands it to the host
 * callback. Without a library or callback, nothing plays.
 */
package utils

import android.content.Context
import app.entity.Video
import library.VideoLibrary
import payload.PlaylistPayload

/** Plays the selected videos, in their order, through the app's player. */
object SelectedVideoUtils {
    fun handle(context: Context, videos: List<Video>) {
        VideoLibrary.getInstance()?.getCallback()
            ?.playVideo(context, PlaylistPayload.Builder().setVideos(videos).setPosition(0).build())
    }
}
