/*
 * Every method has a default, so a subclass overrides only the events it needs; unless overridden,
 * onPlayClick reports no seek and the others do nothing.
 */
package listener;

/**
 * Taps on a lyric view. onPlayClick asks to seek to a line's time and returns whether it did;
 * a tap that no seek took is passed to onClick with whether there are lyrics.
 */
public abstract class PlayClickListener {
    /** A tap on a lyric line. */
    public static final int TYPE_LINE = 0;
    /** A tap on the play indicator of the timeline shown while scrolling. */
    public static final int TYPE_INDICATOR = 1;

    public boolean onPlayClick(long time, int type) {
        return false;
    }

    public void onClick(boolean hasLyrics) {
    }

    public void onScrollingChanged(boolean scrolling) {
    }
}
