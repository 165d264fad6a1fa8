/*
 * One shared instance, built on first access to instance; isTenBandMode starts at false.
 */
package app.settings

/** The equalizer's settings: whether it shows ten bands instead of five. */
class EqualizerSettings private constructor() {
    var isTenBandMode: Boolean? = false

    companion object {
        val instance: EqualizerSettings by lazy { EqualizerSettings() }
    }
}
