/*
 * Immutable value object: all three fields are set once in the constructor and only read
 * afterwards.
 */
package model;

/**
 * One timed lyric line: the time it starts at, the time it ends at (0 or any value not after the
 * start when the source gives none) and its text. Times are in milliseconds.
 */
public class LyricLine {
    private final long time;
    private final long endTime;
    private final String text;

    /**
     * No check ties endTime to time; readers decide how to treat an end at or before the start.
     */
    public LyricLine(long time, long endTime, String text) {
        this.time = time;
        this.endTime = endTime;
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getText() {
        return text;
    }
}
