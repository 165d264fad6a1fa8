/*
 * A single process-wide flag, on by default, read and set through isEnabled.
 */
package app.ui.styleables

/** Whether the styled sound (the effects beside the equalizer) is on. */
object StyleableConfig {
    @JvmStatic var isEnabled = true
}
