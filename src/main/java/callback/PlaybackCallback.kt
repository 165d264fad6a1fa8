/*
 * Each control has an empty default, so implementers override only those needed.
 */
package callback

/** Transport controls that the background audio's media session hands to AudioPlayService. */
interface PlaybackCallback {
    fun onPlay() {}
    fun onPause() {}
    fun onNext() {}
    fun onPrevious() {}
}
