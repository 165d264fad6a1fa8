/*
 * Passes the type and both lists to the host callback's onVideosChanged. The call is skipped when
 * no library or callback exists, and operateList itself is always returned, whatever the callback
 * did.
 */
package util

import android.content.Context
import library.VideoLibrary
import model.MediaItem

/**
 * Tells the app of videos that were deleted (0), renamed (1), moved to the vault (2) or moved (3),
 * so its music queue follows; returns the operated videos.
 */
object OperateListHelper {
    fun getOperateList(
        context: Context, type: Int, operateList: List<Any>, videoList: List<Any>, fileBeans: List<MediaItem>
    ): List<Any> {
        VideoLibrary.getInstance()?.getCallback()?.onVideosChanged(context, type, operateList, videoList)
        return operateList
    }
}
