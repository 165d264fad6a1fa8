package app.entity

/** A folder of videos as the store's folder query groups them. */
class VideoFolder(
    val folderPath: String,
    val folderName: String,
    val thumbnail: String?,
    val dateModified: Long,
    val videoCount: Int,
    val recentAddedCount: Int,
    val folderSize: Long
)
