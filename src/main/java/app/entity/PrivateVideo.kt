package app.entity

/** A row of the older "private_video" table: a video that was moved into the private vault. */
class PrivateVideo(video: Video) : Video(video)
