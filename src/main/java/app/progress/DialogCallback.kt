package app.progress

/** The answer of a video dialog: the chosen item, or android.R.string.ok / cancel for its buttons. */
interface DialogCallback<T> {
    fun onResult(choice: T)
}
