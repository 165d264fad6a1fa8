/*
 * Uses the input method service of the view's context: show targets the given view, and hide
 * closes the keyboard of that view's window.
 */
package util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Shows and hides the soft keyboard for a text field. */
object KeyboardHelper {
    fun show(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT makes this an implicit request, which the input method may decline.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** The window shrinks above the keyboard rather than being covered by it. */
    fun setupWindow(window: android.view.Window) {
        window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    fun hide(view: View?) {
        // A null view is ignored, so callers may pass a focus that is absent.
        if (view == null) return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flag 0 hides the keyboard however it was shown.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
