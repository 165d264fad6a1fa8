/*
 * Keeps the lyric state that subclasses draw from and builds StaticLayouts that wrap within the
 * view width less horizontalPadding on each side. Sizes are turned into pixels from sp and dp in
 * the constructor. setLyricList and onSizeChanged both call updateLayouts, so the subclass's rows
 * follow the lines and the width; the colour and gravity setters only invalidate. getLineStart and
 * getHighlightEnd use the same alignment as the layouts, so highlights line up with the wrapped
 * text.
 */
package com.fenvaro.lyriclibrary.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import model.LyricLine;
import res.R;
import util.DisplayUtil;

/**
 * What the lyric views share: the timed lines, text sizes and colours, the padding and spacing,
 * the gravity that aligns the text, and the building of text layouts. Subclasses build their
 * rows in updateLayouts, which runs whenever the lines or the size change.
 */
public abstract class BaseLyricView extends View {
    /**
     * setLyricList fills it with LyricLine items only; reset and setLyricList clear it.
     */
    protected final List<LyricLine> lyricLines = new ArrayList<>();
    protected float normalTextSize;
    protected float currentTextSize;
    /**
     * An alpha of 0x99 is about 60% opacity, used for lines not playing and for labels.
     */
    protected int normalTextColor = 0x99FFFFFF;
    protected int currentTextColor = Color.WHITE;
    protected int highlightTextColor = 0xFFFFC107;
    protected int labelTextColor = 0x99FFFFFF;
    protected float lineSpacing;
    protected float horizontalPadding;
    protected boolean showMessage;
    protected String messageText = "";
    protected String emptyText;
    private int gravity = Gravity.CENTER;

    public BaseLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        normalTextSize = DisplayUtil.sp2px(context, 16f);
        currentTextSize = DisplayUtil.sp2px(context, 18f);
        lineSpacing = DisplayUtil.dp2px(context, 16f);
        horizontalPadding = DisplayUtil.dp2px(context, 16f);
        emptyText = context.getString(R.string.lyric_empty);
    }

    /** Rebuilds the row layouts from lyricLines at the current size. */
    protected abstract void updateLayouts();

    /** Takes the LyricLine items of the list; null or an empty list leaves no lyrics. */
    public void setLyricList(List<?> list) {
        lyricLines.clear();
        if (list != null) {
            // Items of other types are dropped, so a mixed list keeps only its lyric lines.
            for (Object item : list) {
                if (item instanceof LyricLine) {
                    lyricLines.add((LyricLine) item);
                }
            }
        }
        updateLayouts();
        invalidate();
    }

    /** Size in sp of the lines that are not playing. */
    public void setTextSize(float size) {
        normalTextSize = DisplayUtil.sp2px(getContext(), size);
    }

    /** The playing line takes the colour; the other lines and labels take it faded. */
    public void setTextColor(int color) {
        currentTextColor = color;
        // Keeps the RGB and sets alpha to 0x99: 0xFFFF0000 becomes 0x99FF0000.
        normalTextColor = (color & 0x00FFFFFF) | 0x99000000;
        labelTextColor = normalTextColor;
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void reset() {
        lyricLines.clear();
        showMessage = false;
        invalidate();
    }

    /**
     * Runs the action at once on the main thread, else posts it to the view's queue.
     */
    protected void runOnMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            post(action);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayouts();
    }

    protected StaticLayout createLayout(String text, TextPaint paint) {
        String value = text == null ? "" : text;
        // Null text becomes empty; the wrap width is the padded width, never negative.
        return StaticLayout.Builder.obtain(value, 0, value.length(), paint, getTextWidth())
                .setAlignment(getAlignment())
                .setIncludePad(false)
                .build();
    }

    /** Left edge, in view coordinates, of a wrapped line of the given width. */
    protected int getLineStart(float lineWidth) {
        switch (getAlignment()) {
            case ALIGN_CENTER:
                // With padding 40, text width 1000 and a 600 px line, the line starts at 240.
                return (int) (horizontalPadding + (getTextWidth() - lineWidth) / 2f);
            case ALIGN_OPPOSITE:
                return (int) (horizontalPadding + getTextWidth() - lineWidth);
            default:
                return (int) horizontalPadding;
        }
    }

    /**
     * Right edge of the highlighted part of a wrapped line: the whole line when full, else the
     * first highlightLen pixels of it (nothing when highlightLen is not positive).
     */
    protected int getHighlightEnd(float lineWidth, float highlightLen, boolean full) {
        // E.g. that centred line with highlightLen 150 and full false ends at 390.
        return (int) (getLineStart(lineWidth) + (full ? lineWidth : Math.max(0f, highlightLen)));
    }

    private int getTextWidth() {
        // 0 before layout, while the view width is still 0.
        return Math.max(0, (int) (getWidth() - 2 * horizontalPadding));
    }

    private Layout.Alignment getAlignment() {
        // Resolves START and END to LEFT or RIGHT for the layout direction; any other horizontal
        // gravity aligns normally.
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.CENTER_HORIZONTAL) {
            return Layout.Alignment.ALIGN_CENTER;
        } else if (horizontal == Gravity.RIGHT) {
            return Layout.Alignment.ALIGN_OPPOSITE;
        }
        return Layout.Alignment.ALIGN_NORMAL;
    }
}
