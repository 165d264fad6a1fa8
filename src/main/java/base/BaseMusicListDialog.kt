/*
 * Gives every dialog built on this class the library's full-screen style, without a title bar.
 */
package base

import androidx.fragment.app.DialogFragment
import app.player.R

/** A full-screen dialog over a song list, such as the multi-select editor. */
open class BaseMusicListDialog : DialogFragment() {
    init {
        setStyle(STYLE_NO_TITLE, R.style.LibraryFullScreenDialog)
    }
}
