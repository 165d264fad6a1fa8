/*
 * A single-method interface, so Kotlin callers can pass a lambda.
 */
package callback

/** Told how far a file copy has come, in percent. */
fun interface ProgressListener {
    fun onProgress(progress: Double)
}
