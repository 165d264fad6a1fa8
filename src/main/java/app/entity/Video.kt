/*
 * Holds one video row together with its playback state, and passes it through Parcels and copies.
 * The primary constructor takes the stored columns, while thumbnail, the private flag, watch time
 * and count are set afterwards. Two videos are equal when they share both id and path, and the
 * hash uses the id alone, which stays consistent because equal videos share an id.
 */
package app.entity

import android.os.Parcel
import android.os.Parcelable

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
) : Parcelable {
    /** Long.MIN_VALUE until the video is watched. */
    var lastWatchTime: Long = Long.MIN_VALUE
    var thumbnail: String = ""
    var isPrivateVideo: Boolean = false
    /** Marks the last item of the recent strip (not stored). */
    var isLastItem: Boolean = false

    /**
     * id, name, uriString, isProtected and lastPosition are read-only views of stored fields, so
     * setting the field changes them too.
     */
    val id: Long
        get() = videoId

    /** The number of videos that an item stands for in the sheets: one for a plain video. */
    var count: Int = 1

    val name: String
        get() = title

    val uriString: String
        get() = uri

    val isProtected: Boolean
        get() = isPrivateVideo

    /** Where playback stopped last time. */
    val lastPosition: Long
        get() = lastPlaybackTime

    override fun describeContents(): Int = 0

    /**
     * The seventeen constructor fields go first in constructor order, then lastWatchTime,
     * thumbnail, isPrivateVideo and count, with booleans sent as 1 or 0. isLastItem is not
     * written, so it is false after unparcelling.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(videoId); dest.writeString(uri); dest.writeString(path); dest.writeString(displayName)
        dest.writeString(title); dest.writeString(extension); dest.writeLong(size); dest.writeLong(duration)
        dest.writeInt(width); dest.writeInt(height); dest.writeString(mimeType); dest.writeLong(dateTaken)
        dest.writeLong(dateModified); dest.writeString(folderName); dest.writeString(folderPath)
        dest.writeInt(if (isRecentAdded) 1 else 0); dest.writeLong(lastPlaybackTime)
        dest.writeLong(lastWatchTime); dest.writeString(thumbnail); dest.writeInt(if (isPrivateVideo) 1 else 0)
        dest.writeInt(count)
    }

    override fun equals(other: Any?): Boolean = other is Video && other.videoId == videoId && other.path == path

    override fun hashCode(): Int = videoId.hashCode()

    companion object CREATOR : Parcelable.Creator<Video> {
        // Any null string read here throws on !!, so every string field must be non-null when it
        // is written.
        override fun createFromParcel(p: Parcel): Video = Video(
            p.readLong(), p.readString()!!, p.readString()!!, p.readString()!!, p.readString()!!, p.readString()!!,
            p.readLong(), p.readLong(), p.readInt(), p.readInt(), p.readString()!!, p.readLong(), p.readLong(),
            p.readString()!!, p.readString()!!, p.readInt() == 1, p.readLong()
        ).apply {
            lastWatchTime = p.readLong(); thumbnail = p.readString()!!; isPrivateVideo = p.readInt() == 1; count = p.readInt()
        }

        override fun newArray(size: Int): Array<Video?> = arrayOfNulls(size)
    }

    /**
     * Copies the stored fields plus thumbnail, watch time and the private flag; count and
     * isLastItem start again at 1 and false in the copy.
     */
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
