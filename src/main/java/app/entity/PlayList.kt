package app.entity

/** A video playlist ("playlist" table) with its totals. */
class PlayList(
    var pId: Long,
    var name: String,
    var thumbnail: String?,
    var size: Long,
    var videoCount: Int
)
