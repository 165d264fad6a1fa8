package app.music

import res.R

/** Window animations of the bottom sheets. */
object DialogAnimations {
    /** Slides in from the bottom and out again. */
    @JvmStatic fun defaultStyle(): Int = R.style.QueueSheetAnimation
}
