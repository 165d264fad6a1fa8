/*
 * A Fade transition that always lasts 200 milliseconds.
 */
package transition

import androidx.transition.Fade

/** The video pages' fade between fragments. */
class FadeTransition : Fade() {
    init {
        duration = 200
    }
}
