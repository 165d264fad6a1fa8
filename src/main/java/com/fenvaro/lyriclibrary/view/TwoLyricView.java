/*
 * Rebuilds two layouts only when the current line index changes: the playing line at the larger
 * size and colour, and the next line at the normal size and faded colour. setCurrentTime finds the
 * index with LyricSearch and triggers the rebuild; onDraw stacks the two layouts down from the top
 * with half the line spacing between them.
 */
package com.fenvaro.lyriclibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import listener.PlayClickListener;
import util.LyricSearch;

/**
 * Two lines of a lyric under the cover: the line playing now and the one after it. A tap is
 * passed to the listener's onClick with whether there are lyrics.
 */
public class TwoLyricView extends BaseLyricView {
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private PlayClickListener listener;
    /**
     * -1 means no line found yet; updateLayouts resets it to -1 when there are no lyrics.
     */
    private int currentLine = -1;
    private StaticLayout currentLayout;
    private StaticLayout nextLayout;

    public TwoLyricView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setOnClickListener(v -> {
            if (listener != null) listener.onClick(hasLyrics());
        });
    }

    public void setOnLyricListener(PlayClickListener listener) {
        this.listener = listener;
    }

    /** Shows the line that plays at [time]. */
    public void setCurrentTime(long time, long duration) {
        // Without lyrics the search is skipped and the index stays -1.
        int line = hasLyrics() ? LyricSearch.findIndex(lyricLines, time) : -1;
        if (line != currentLine) {
            currentLine = line;
            updateLayouts();
            invalidate();
        }
    }

    public boolean hasLyrics() {
        return !lyricLines.isEmpty();
    }

    /** The text of the line playing now, "" without lyrics. */
    public String getCurrentText() {
        return currentLine >= 0 && currentLine < lyricLines.size() ? lyricLines.get(currentLine).getText() : "";
    }

    @Override
    protected void updateLayouts() {
        currentLayout = null;
        nextLayout = null;
        if (!hasLyrics()) {
            currentLine = -1;
            return;
        }
        int line = Math.max(0, Math.min(currentLine, lyricLines.size() - 1));
        paint.setTextSize(currentTextSize);
        paint.setColor(currentTextColor);
        currentLayout = createLayout(lyricLines.get(line).getText(), paint);
        if (line + 1 < lyricLines.size()) {
            // A copy, so changing its size and colour leaves the current line's paint as it is.
            TextPaint next = new TextPaint(paint);
            next.setTextSize(normalTextSize);
            next.setColor(normalTextColor);
            nextLayout = createLayout(lyricLines.get(line + 1).getText(), next);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentLayout == null) return;
        canvas.save();
        // The layouts already align within the text width, so only the left padding is applied
        // here.
        canvas.translate(horizontalPadding, 0);
        currentLayout.draw(canvas);
        if (nextLayout != null) {
            // E.g. a 60 px current line and spacing 32 put the next line at y 76.
            canvas.translate(0, currentLayout.getHeight() + lineSpacing / 2);
            nextLayout.draw(canvas);
        }
        canvas.restore();
    }
}
