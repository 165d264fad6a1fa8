/*
 * The sleep timer picker reports its choice through exactly one of these two calls.
 */
package sleeptimer

/** The sleep timer picker's answer: a duration in milliseconds, or none. */
interface SleepTimerCallback {
    fun onDurationSelected(milliseconds: Long)
    fun onNone()
}
