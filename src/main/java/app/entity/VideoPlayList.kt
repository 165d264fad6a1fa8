package app.entity

/** A video in a playlist ("videoPlayList" table). */
data class VideoPlayList(
    var vId: Long,
    var pId: Long,
    var updateTime: Long
)
