/*
 * Each load ends in onSuccess, or in onError with a message.
 */
package listener

/** Hears how a load of the app feed ended (FeedLoader.setListener). */
interface MediaListListener {
    fun onSuccess()

    fun onError(error: String)
}
