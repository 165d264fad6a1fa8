/*
 * Parcelable record of a media file. writeToParcel and createFromParcel must keep the same field
 * order: id, path, title, displayName, uri string, dateAdded, duration.
 */
package model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/** A file that a file operation made or touched: its store id, path, content uri and names. */
class MediaItem(
    var id: Long = 0,
    var path: String = "",
    var title: String = "",
    var displayName: String = "",
    var uri: Uri? = null,
    var dateAdded: Long = 0,
    var duration: Long = 0,
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(path)
        dest.writeString(title)
        dest.writeString(displayName)
        // A null uri travels as a null string and comes back null.
        dest.writeString(uri?.toString())
        dest.writeLong(dateAdded)
        dest.writeLong(duration)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MediaItem> {
        /**
         * Reads fields in exactly the order they were written; changing one side alone misreads
         * every later field. Null strings come back as empty strings.
         */
        override fun createFromParcel(source: Parcel) = MediaItem(
            source.readLong(), source.readString() ?: "", source.readString() ?: "",
            source.readString() ?: "", source.readString()?.let { Uri.parse(it) },
            source.readLong(), source.readLong(),
        )

        override fun newArray(size: Int) = arrayOfNulls<MediaItem>(size)
    }
}
