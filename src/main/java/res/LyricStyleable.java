/*
 * Re-exports the LyricView attribute array and its index constants from the generated R.
 */
package res;

/** The LyricView styleable (res/values/lyric.xml), from the generated R. */
public final class LyricStyleable {
    public static final int[] LyricView = R.styleable.LyricView;
    /**
     * Each LyricView_ constant is an index into the TypedArray that obtainStyledAttributes returns
     * for the LyricView array.
     */
    public static final int LyricView_timelineDrawable = R.styleable.LyricView_timelineDrawable;
    public static final int LyricView_timelineType = R.styleable.LyricView_timelineType;
    public static final int LyricView_lineHeightPercentage = R.styleable.LyricView_lineHeightPercentage;
    public static final int LyricView_dividerHeight = R.styleable.LyricView_dividerHeight;
    public static final int LyricView_timeTextSize = R.styleable.LyricView_timeTextSize;

    private LyricStyleable() {
    }
}
