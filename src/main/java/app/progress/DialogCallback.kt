/*
 * A one-method hook that the dialog helpers call once for each answer.
 */
package app.progress

/** The answer of a dialog: the button pressed (a string resource id or a DialogInterface button) or the value picked. */
fun interface DialogCallback<T> {
    fun onResult(result: T)
}
