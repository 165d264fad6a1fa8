/*
 * A single callback that the ad code calls to let a waiting step go on.
 */
package adevent

/** A step that waits on an ad; onFinished lets it go on. */
interface AdEvent {
    fun onFinished()
}
