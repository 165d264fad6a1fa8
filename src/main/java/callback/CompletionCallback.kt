package callback

/** Called when an asynchronous step is done. */
fun interface CompletionCallback {
    fun onComplete()
}
