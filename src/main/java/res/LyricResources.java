/*
 * Re-exports the lyric_play drawable id for the lyric code.
 */
package res;

/** Resource ids of the lyric view, from the generated R. */
public final class LyricResources {
    public static final int lyric_play = R.drawable.lyric_play;

    private LyricResources() {
    }
}
