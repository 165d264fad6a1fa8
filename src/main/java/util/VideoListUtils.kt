/*
 * Rows and videos are one-to-one, so the builder copies the list and the index and count
 * conversions return their input. withHeaders changes none of these results.
 */
package util

import app.entity.Video

/**
 * The video list's rows: the videos, in order (the list has no header or ad rows, so positions
 * and counts of the rows are those of the videos). withHeaders is false for search results.
 */
object VideoListUtils {
    fun buildDisplayList(videos: List<Video>, withHeaders: Boolean): List<Any> = ArrayList<Any>(videos)

    /**
     * Drops any row that is not a Video and keeps the order of the rest.
     */
    fun getVideos(rows: List<Any>, withHeaders: Boolean = true): List<Video> = rows.filterIsInstance<Video>()

    fun getVideoCount(rowCount: Int, withHeaders: Boolean): Int = rowCount

    fun getVideoPosition(rowPosition: Int, withHeaders: Boolean): Int = rowPosition
}
