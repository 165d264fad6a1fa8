/*
 * Holds one int code; fromInt accepts any value without checking it.
 */
package mode


/** Which picture a cover override is for: a song (0), an album's uri (2) or an album's file (3). */
class PlayMode private constructor(val value: Int) {
    companion object {
        fun fromInt(value: Int) = PlayMode(value)
    }
}
