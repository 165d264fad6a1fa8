package app.callback

/** Told of the end of a video scan (VideoRepository.updateVideoFromUri). */
interface VideoScanCallback
