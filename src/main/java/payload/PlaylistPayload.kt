/*
 * Carries a video queue and its playback options between components as a Parcelable. The Builder
 * starts from an empty queue and zeros. The parcel methods write and read the same fields in one
 * fixed order.
 */
package payload

import android.os.Parcel
import android.os.Parcelable
import app.entity.Video

/** What the video player is handed: the queue, the index to start at and how to play it. */
class PlaylistPayload(
    val videos: List<Video>,
    val position: Int,
    /** Where playback of the first video resumes, in ms; 0 from the start. */
    val continuePlay: Long,
    val playMode: Int,
    val orientation: Int
) : Parcelable {

    class Builder {
        private var videos: List<Video> = emptyList()
        private var position = 0
        private var continuePlay = 0L
        private var playMode = 0
        private var orientation = 0

        /**
         * Copies the list, so later changes to the caller's list do not reach the payload.
         */
        fun setVideos(videos: List<Video>) = apply { this.videos = ArrayList(videos) }
        fun setPosition(position: Int) = apply { this.position = position }
        fun setContinuePlay(continuePlay: Long) = apply { this.continuePlay = continuePlay }
        fun setPlayMode(playMode: Int) = apply { this.playMode = playMode }
        fun setOrientation(orientation: Int) = apply { this.orientation = orientation }
        fun build() = PlaylistPayload(videos, position, continuePlay, playMode, orientation)
    }

    override fun describeContents(): Int = 0

    /**
     * This order must match createFromParcel field for field, or the values are read into the
     * wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(videos)
        dest.writeInt(position)
        dest.writeLong(continuePlay)
        dest.writeInt(playMode)
        dest.writeInt(orientation)
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<PlaylistPayload> {
        override fun createFromParcel(p: Parcel) = PlaylistPayload(
            p.createTypedArrayList(Video.CREATOR)!!, p.readInt(), p.readLong(), p.readInt(), p.readInt()
        )

        override fun newArray(size: Int): Array<PlaylistPayload?> = arrayOfNulls(size)
    }
}
