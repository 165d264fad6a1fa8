/*
 * Three outcomes of one operation, each tagged with its OperationType; success and failure carry
 * the media items, errors carry the exception.
 */
package callback

import enums.OperationType
import model.MediaItem

/** The outcome of a file operation of VideoFileUtils, with the files that it made or touched. */
interface ResultCallback {
    fun onSuccess(type: OperationType, items: MutableList<MediaItem>)

    fun onFailure(type: OperationType, items: MutableList<MediaItem>)

    fun onError(type: OperationType, e: Exception)
}
