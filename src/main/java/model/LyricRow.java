/*
 * Holds a StaticLayout and an offset that callers fill in through setOffset.
 */
package model;

import android.text.StaticLayout;

/**
 * A lyric line laid out for drawing, with its vertical offset cached once worked out.
 * Float.MIN_VALUE means the offset is not worked out yet.
 */
public class LyricRow {
    private final StaticLayout layout;
    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative one, so the sentinel must be
     * compared exactly.
     */
    private float offset = Float.MIN_VALUE;

    public LyricRow(StaticLayout layout) {
        this.layout = layout;
    }

    public StaticLayout getLayout() {
        return layout;
    }

    public int getHeight() {
        // A row without a layout counts as zero height.
        return layout == null ? 0 : layout.getHeight();
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }
}
