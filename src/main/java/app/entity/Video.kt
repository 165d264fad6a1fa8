package app.entity

/** One video of the video store's "video" table, filled from a MediaStore video row. */
open class Video(
    var videoId: Long,
    var uri: String,
    var path: String,
    var displayName: String,
    var title: String,
    var extension: String,
    var size: Long,
    var duration: Long,
    var width: Int,
    var height: Int,
    var mimeType: String,
    var dateTaken: Long,
    var dateModified: Long,
    var folderName: String,
    var folderPath: String,
    var isRecentAdded: Boolean,
    var lastPlaybackTime: Long
) {
    /** Long.MIN_VALUE until the video is watched. */
    var lastWatchTime: Long = Long.MIN_VALUE
    var thumbnail: String = ""
    var isPrivateVideo: Boolean = false
    /** Marks the last item of the recent strip (not stored). */
    var isLastItem: Boolean = false

    val id: Long
        get() = videoId

    constructor(video: Video) : this(
        video.videoId, video.uri, video.path, video.displayName, video.title, video.extension,
        video.size, video.duration, video.width, video.height, video.mimeType, video.dateTaken,
        video.dateModified, video.folderName, video.folderPath, video.isRecentAdded, video.lastPlaybackTime
    ) {
        lastWatchTime = video.lastWatchTime
        thumbnail = video.thumbnail
        isPrivateVideo = video.isPrivateVideo
    }

    override fun toString(): String = "Video(videoId=$videoId, title=$title, path=$path)"
}
