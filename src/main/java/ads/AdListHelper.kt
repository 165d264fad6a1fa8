/*
 * All three functions are identities: the rows are the videos, and row position 4 is video index
 * 4.
 */
package ads

import app.entity.Video

/**
 * The recent list's rows with the list ads: an ad row goes in only where an ad has loaded, and the
 * video module loads none, so the rows are the videos.
 */
object AdListHelper {
    fun insertAds(videos: List<Video>): List<Video> = videos

    fun removeAds(rows: List<Video>): List<Video> = rows

    fun toVideoPosition(rowPosition: Int): Int = rowPosition
}
