/*
 * Wraps Toast.makeText with a resource id and the short duration, and shows the toast at once.
 */
package app.saf

import android.content.Context
import android.widget.Toast

/** Shows a short toast of a string resource. */
object ToastUtils {
    fun show(context: Context, resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }
}
