/*
 * Carries a video playlist row between components as a Parcelable: id, name, thumbnail, total size
 * and video count.
 */
package app.entity

import android.os.Parcel
import android.os.Parcelable

/** A video playlist ("playlist" table) with its totals. */
class PlayList(
    var pId: Long,
    var name: String,
    var thumbnail: String?,
    var size: Long,
    var videoCount: Int
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(pId); dest.writeString(name); dest.writeString(thumbnail); dest.writeLong(size); dest.writeInt(videoCount)
    }

    companion object CREATOR : Parcelable.Creator<PlayList> {
        /**
         * Reads the fields in exactly the order writeToParcel writes them; a null name fails the
         * !! on read.
         */
        override fun createFromParcel(p: Parcel) = PlayList(p.readLong(), p.readString()!!, p.readString(), p.readLong(), p.readInt())
        override fun newArray(size: Int): Array<PlayList?> = arrayOfNulls(size)
    }
}
