/*
 * Renders time-synced lyric lines as a vertically scrolling list. The playing line is kept at a
 * set fraction of the view height, drawn bold and larger, and filled with a highlight color in
 * step with playback inside that line. Playback position arrives through setProgress, which on the
 * main thread picks the current line, animates scrollOffset toward it with a ValueAnimator and
 * updates the fill percentage. Touches go through a GestureDetector: drags and flings move
 * scrollOffset directly, taps on a line or on the timeline indicator go to the PlayClickListener,
 * and three seconds after the user lets go a posted runnable animates back to the playing line.
 * Line positions come from getLineOffset, which onDraw, hit testing and the scroll limits all
 * share, so its formula and the stacking in onDraw must stay in step.
 */
package com.fenvaro.lyriclibrary.view;

import res.LyricResources;
import res.LyricStyleable;

import model.LyricLine;
import model.LyricRow;
import listener.PlayClickListener;
import util.LyricSearch;
import util.DisplayUtil;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class LyricView extends BaseLyricView {
    private Drawable indicatorDrawable;
    /**
     * Selects where drawTimelineText puts the indicator, divider and time label: 0, 1 or 2; any
     * other value draws none of them.
     */
    private int timelineType = 0;
    private long animDuration;
    private int iconSize;
    private int sideMargin;
    private Scroller scroller;
    private GestureDetector gestureDetector;

    /**
     * One row per lyric line, each holding a layout built at the normal text size plus a cached
     * vertical offset; updateLayouts rebuilds it, so its size can lag lyricLines until the view
     * has a width.
     */
    private List<LyricRow> lines = new ArrayList<>();
    /**
     * Vertical translation applied to the whole list. When it equals getLineOffset(i), line i's
     * center sits at lineHeightPercentage of the view height; larger values move the text down,
     * toward earlier lines.
     */
    private float scrollOffset;
    private int currentLineIndex;
    private ValueAnimator scrollAnimator;

    /**
     * Bold layout of the playing line at currentTextSize, which may be taller than that line's
     * normal-size row; getLineOffset shifts later lines by the difference. Null means it is
     * rebuilt lazily.
     */
    private StaticLayout currentLineLayout;
    private StaticLayout emptyLayout;
    private StaticLayout messageLayout;

    private TextPaint lineTextPaint;
    private TextPaint centerTextPaint;
    private Paint dividerPaint;
    private Rect lineClipRect;
    private Paint.FontMetrics fontMetrics;

    /**
     * Percentage, capped at 100, of the current line's span that playback has passed; onDraw turns
     * it into a highlighted width.
     */
    private int wordProgress = 0;
    /**
     * Fraction of the view height where the current line's center is placed; at 0.5 the scroll
     * limits coincide exactly with the first and last line offsets.
     */
    private float lineHeightPercentage = 0.5f;

    /**
     * True from a down on a view with lyrics until the up or cancel; it stops the end of a fling
     * from scheduling the return while a finger is down.
     */
    private boolean userTouching;
    /**
     * Set by a drag and cleared by a tap-to-play or the delayed return; while set, progress
     * updates don't scroll, and onDraw shows the timeline and marks the line nearest the center.
     */
    private boolean userScrolling = false;
    private boolean highlightProgressing = false;
    /**
     * Set when a fling starts and cleared in computeScroll once the scroller finishes, which then
     * takes over scheduling the return to the playing line.
     */
    private boolean flinging;

    private PlayClickListener playClickListener;
    /**
     * Distance in pixels a finger must travel before dispatchTouchEvent treats a move as
     * horizontal or vertical.
     */
    private int touchSlop;

    public LyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initFromAttributes(attrs);
    }

    /**
     * Created by a field initializer, which runs after the superclass constructor but before
     * initFromAttributes, so it exists when the GestureDetector is built.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Without a listener, down is not consumed, so onTouchEvent returns false and
                    // the framework stops sending this gesture's later events here: no drag, fling
                    // or tap is seen.
                    if (playClickListener != null) {
                        if (hasLyrics()) {
                            // Ending the animator jumps scrollOffset to its target, and stopping
                            // the scroller halts a fling under the finger; a pending return is
                            // dropped so it cannot fire mid-gesture.
                            cancelScrollAnimation();
                            removeCallbacks(resumeScrollRunnable);
                            scroller.forceFinished(true);
                            userTouching = true;
                            invalidate();
                        }
                        return true; // 拦截 down 事件
                    }
                    return super.onDown(e);
                }

                @Override
                public boolean onFling(
                        MotionEvent e1,
                        MotionEvent e2,
                        float velocityX,
                        float velocityY) {
                    // The fling range matches the limits onScroll clamps to: the last line's
                    // offset is the minimum and the first line's the maximum, both moved by the
                    // percentage term. Only vertical velocity is used.
                    if (hasLyrics()) {
                        scroller.fling(
                                0,
                                (int) scrollOffset,
                                0,
                                (int) velocityY,
                                0,
                                0,
                                (int) (getLineOffset(lyricLines.size() - 1)
                                        - getHeight() * (lineHeightPercentage - 0.5f)),
                                (int) (getLineOffset(0)
                                        - getHeight() * (lineHeightPercentage - 0.5f))
                        );
                        flinging = true;
                        return true;
                    }
                    return super.onFling(e1, e2, velocityX, velocityY);
                }

                @Override
                public boolean onScroll(
                        MotionEvent e1,
                        MotionEvent e2,
                        float distanceX,
                        float distanceY) {
                    if (hasLyrics()) {
                        userScrolling = true;
                        // distanceY is the previous position minus the new one, so subtracting it
                        // moves the text with the finger; the two clamps keep scrollOffset between
                        // the last and first line offsets. Example with height 800, percentage 0.5
                        // and offsets 400 down to 100: a 50 px downward drag from 380 gives 430,
                        // clamped to 400.
                        scrollOffset += -distanceY;
                        scrollOffset = Math.min(
                                scrollOffset,
                                getLineOffset(0) - getHeight() * (lineHeightPercentage - 0.5f)
                        );
                        scrollOffset = Math.max(
                                scrollOffset,
                                getLineOffset(lyricLines.size() - 1)
                                        - getHeight() * (lineHeightPercentage - 0.5f)
                        );
                        invalidate();
                        return true;
                    }
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (playClickListener != null) {
                        if (hasLyrics()) {
                            // Taps in the side padding skip the line hit test and can only hit the
                            // indicator or fall through to onClick.
                            if (e.getX() > horizontalPadding
                                    && e.getX() < getWidth() - horizontalPadding) {
                                // 判断点击位置是否落在某一歌词行内
                                for (int i = 0; i < lines.size(); i++) {
                                    float offset = getLineOffset(i);
                                    int height = getLineHeight(i);
                                    // Line i's center on screen is scrollOffset + height *
                                    // percentage - getLineOffset(i), matching where onDraw stacks
                                    // it, and the hit band reaches half the line height plus half
                                    // the spacing either side. Example: height 800, percentage
                                    // 0.5, scrollOffset 340 and offset 340 give a center of 400; a
                                    // 40 px line with 20 px spacing accepts taps from 370 to 430.
                                    float centerY =
                                            scrollOffset + getHeight() * lineHeightPercentage;
                                    if (e.getY() > centerY - offset - (height + lineSpacing) * 0.5f &&
                                            e.getY() < centerY - offset + (height + lineSpacing) * 0.5f) {
                                        // The line becomes current only when the listener returns
                                        // true; otherwise the loop goes on and the tap may reach
                                        // onClick.
                                        if (playClickListener.onPlayClick(
                                                lyricLines.get(i).getTime(),
                                                PlayClickListener.TYPE_LINE
                                        )) {
                                            setCurrentLine(i);
                                            return true;
                                        }
                                    }
                                }
                            }
                            // The indicator's bounds are set only in drawTimelineText, which
                            // onDraw calls only while userScrolling, so this checks against where
                            // it was last drawn.
                            if (userScrolling && indicatorDrawable != null) {
                                if (indicatorDrawable.getBounds()
                                        .contains((int) e.getX(), (int) e.getY())) {
                                    int centerLine = getCenterLine();
                                    if (playClickListener.onPlayClick(
                                            lyricLines.get(centerLine).getTime(),
                                            PlayClickListener.TYPE_INDICATOR
                                    )) {
                                        setCurrentLine(centerLine);
                                        return true;
                                    }
                                }
                            }
                        }
                        // Reached by any tap not taken as a line or indicator play, including taps
                        // on a view with no lyrics.
                        playClickListener.onClick(hasLyrics());
                        return true;
                    }
                    return super.onSingleTapConfirmed(e);
                }
            };

    private void stopAutoScroll() {
    }

    /**
     * Posted three seconds after a gesture or fling ends; it returns to the playing line only if
     * the user had dragged, and clears userScrolling first so later progress updates scroll
     * automatically again.
     */
    private Runnable resumeScrollRunnable = () -> {
        if (hasLyrics() && userScrolling) {
            userScrolling = false;
            scrollToLine(currentLineIndex);
        }
    };


    private float touchDownX = 0f;
    private float touchDownY = 0f;
    private boolean movedVertically = false;

    /**
     * Decides which view owns the gesture: vertical movement past the touch slop keeps the parent
     * from intercepting, while horizontal movement past it before any vertical one hands the
     * gesture back to the parent. Once a move has gone vertical, later horizontal movement no
     * longer releases it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录初始触摸点
                movedVertically = false;
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                // 默认禁止父视图拦截，确保收到 MOVE 事件
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - touchDownX);
                float dy = Math.abs(ev.getY() - touchDownY);

                if (dy > touchSlop) {
                    // 纵向滑动，屏蔽父视图拦截
                    movedVertically = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else if (dx > touchSlop && !movedVertically) {
                    // 横向滑动，交给父视图处理
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 恢复父视图拦截权限
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return super.dispatchTouchEvent(ev);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so a lift that starts a fling has set flinging; then the fling's
        // end, not the lift, schedules the return to the playing line.
        boolean handled = gestureDetector.onTouchEvent(event);
        // A lift or cancel marks the finger up, and if no fling took over, the return to the
        // playing line is posted for three seconds later.
        if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            userTouching = false;
            if (hasLyrics() && !flinging) {
                stopAutoScroll();
                postDelayed(resumeScrollRunnable, 3000);
            }
        }
        return handled;
    }

    /**
     * The framework calls this while drawing, and each invalidate made while the scroller runs
     * brings the next step, so a fling advances frame by frame. The flinging check also catches a
     * fling stopped by forceFinished in onDown: the flag is cleared without posting, because the
     * finger is still down.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            invalidate();
        }
        if (flinging && scroller.isFinished()) {
            flinging = false;
            if (hasLyrics() && !userTouching) {
                stopAutoScroll();
                postDelayed(resumeScrollRunnable, 3000);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes a pending return so the runnable does not run after the view leaves the window.
        removeCallbacks(resumeScrollRunnable);
        super.onDetachedFromWindow();
    }

    private void initFromAttributes(AttributeSet attrs) {
        // Defaults are a 1 dp divider and a 12 sp time label; the XML attributes below override
        // these, the timeline type and the line percentage.
        float dividerHeight = DisplayUtil.dp2px(getContext(), 1f);
        float centerTextSize = DisplayUtil.sp2px(getContext(), 12f);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, LyricStyleable.LyricView);
            indicatorDrawable = a.getDrawable(LyricStyleable.LyricView_timelineDrawable);
            timelineType = a.getInteger(
                    LyricStyleable.LyricView_timelineType,
                    0
            );
            lineHeightPercentage = a.getFloat(LyricStyleable.LyricView_lineHeightPercentage, 0.5f);
            dividerHeight = a.getDimension(LyricStyleable.LyricView_dividerHeight, dividerHeight);
            centerTextSize = a.getDimension(LyricStyleable.LyricView_timeTextSize, centerTextSize);
            a.recycle();
        }

        // Falls back to the library's play icon, then tints whichever drawable is used with
        // normalTextColor, so a custom drawable is recolored as well.
        if (indicatorDrawable == null) {
            indicatorDrawable = ContextCompat.getDrawable(
                    getContext(),
                    LyricResources.lyric_play);
        }
        indicatorDrawable.setTint(normalTextColor);

        // Scroll animations last 1000 ms; the indicator is 36 dp square, and 50 dp is kept at the
        // sides for the time label and icon.
        animDuration = 1000;
        iconSize = DisplayUtil.dp2px(getContext(), 36);
        sideMargin = DisplayUtil.dp2px(getContext(), 50);

        lineTextPaint = new TextPaint();
        lineTextPaint.setAntiAlias(true);
        lineTextPaint.setTextSize(currentTextSize);
        lineTextPaint.setTextAlign(Paint.Align.LEFT);
        lineTextPaint.setFakeBoldText(false);

        centerTextPaint = new TextPaint();
        centerTextPaint.setAntiAlias(true);
        centerTextPaint.setTextSize(centerTextSize);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setColor(normalTextColor);
        // Metrics are read once at the label size set here and used by drawTimelineText to center
        // the time vertically on the divider.
        fontMetrics = centerTextPaint.getFontMetrics();

        dividerPaint = new Paint();
        dividerPaint.setColor(normalTextColor);
        dividerPaint.setStrokeWidth(dividerHeight);

        lineClipRect = new Rect();

        // With long press off, a finger held still before dragging still produces scroll events.
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        gestureDetector.setIsLongpressEnabled(false);

        scroller = new Scroller(getContext());
    }

    /**
     * The current line is drawn 2 sp larger than the size given. The cached empty and message
     * layouts are dropped so onDraw rebuilds them at the new size.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        emptyLayout = null;
        messageLayout = null;
        currentTextSize = DisplayUtil.sp2px(getContext(), size + 2f);
        updateLayouts();
    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
        emptyLayout = null;
        messageLayout = null;
        updateLayouts();
    }

    /**
     * Takes effect on the next draw; an animation already running keeps the target it computed
     * with the old value.
     */
    public void setCurrentLineHeightPercentage(float currentLineHeightPercentage) {
        lineHeightPercentage = currentLineHeightPercentage;
        postInvalidate();
    }

    public void setTimelineType(int timelineType) {
        this.timelineType = timelineType;
        postInvalidate();
    }

    public void setGravityAndTimeline(int timelineType) {
        this.timelineType = timelineType;
        setGravity(timelineType);
    }

    public void setOnPlayClickListener(PlayClickListener listener) {
        playClickListener = listener;
    }

    private int getCenterLine() {
        float centerY = scrollOffset + getHeight() * (lineHeightPercentage - 0.5f);
        float min = Float.MAX_VALUE;
        int res = 0;
        for (int i = 0; i < lyricLines.size(); i++) {
            if (Math.abs(centerY - getLineOffset(i)) < min) {
                min = Math.abs(centerY - getLineOffset(i));
                res = i;
            }
        }
        return res;
    }

    /**
     * Used after a tap-to-play: clears userScrolling so progress updates scroll again, rebuilds
     * the bold layout only when the line changes, and always animates there, which also brings
     * back a view dragged away from an unchanged line.
     */
    private void setCurrentLine(int index) {
        userScrolling = false;
        if (currentLineIndex != index) {
            currentLineIndex = index;
            lineTextPaint.setFakeBoldText(true);
            lineTextPaint.setTextSize(currentTextSize);
            currentLineLayout = createLayout(getCurrentText(), lineTextPaint);
            lineTextPaint.setFakeBoldText(false);
        }
        scrollToLine(index);
    }

    public boolean hasLyrics() {
        return !lyricLines.isEmpty();
    }

    /**
     * Hands the work to runOnMainThread, because updateProgress builds layouts and starts
     * animators.
     */
    public void setProgress(long current, long duration) {
        runOnMainThread(() -> updateProgress(current, duration));
    }

    @Override
    protected void updateLayouts() {
        if (!hasLyrics()) return;
        if (getWidth() == 0) return;
        emptyLayout = null;
        messageLayout = null;
        currentLineLayout = null;
        lines.clear();
        lineTextPaint.setTextSize(normalTextSize);
        for (LyricLine line : lyricLines) {
            lines.add(new LyricRow(createLayout(
                    line.getText(),
                    lineTextPaint
            )));
        }
        scrollOffset = getHeight() / 2f;
        animateToLine(currentLineIndex, 0);
    }

    /**
     * Returns an empty string when the index is past the end of lyricLines.
     */
    public String getCurrentText() {
        if (lyricLines.size() > currentLineIndex) {
            return lyricLines.get(currentLineIndex).getText();
        }
        return "";
    }

    @Override
    public void reset() {
        cancelScrollAnimation();
        scroller.forceFinished(true);
        userScrolling = false;
        userTouching = false;
        flinging = false;
        removeCallbacks(resumeScrollRunnable);
        scrollOffset = 0f;
        currentLineIndex = 0;
        super.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The message takes priority over both the empty text and the lyrics; each label layout is
        // cached and drawn centered vertically.
        if (showMessage) {
            lineTextPaint.setTextSize(normalTextSize);
            lineTextPaint.setColor(labelTextColor);
            if (messageLayout == null) {
                messageLayout = createLayout(messageText, lineTextPaint);
            }
            drawLayout(canvas, messageLayout, getHeight() / 2f);
        } else if (!hasLyrics()) {
            lineTextPaint.setTextSize(normalTextSize);
            lineTextPaint.setColor(labelTextColor);
            if (emptyLayout == null) {
                emptyLayout = createLayout(emptyText, lineTextPaint);
            }
            drawLayout(canvas, emptyLayout, getHeight() / 2f);
        } else {
            // Height of the previously drawn layout; together with the current one it sets the gap
            // between centers.
            int height = 0;
            int centerLine = getCenterLine();
            if (userScrolling) {
                drawTimelineText(canvas, DisplayUtil.formatTime(
                        lyricLines.get(centerLine).getTime()));
            }
            float top = 0f;
            if (!highlightProgressing) {
                canvas.translate(0, scrollOffset + getHeight() * (lineHeightPercentage - 0.5f));
            }
            for (int i = 0; i < lines.size(); i++) {
                StaticLayout layout = lines.get(i).getLayout();
                // The playing line is drawn from the bold, larger currentLineLayout rather than
                // its row, so it can be taller; the fallback built here when that is null is not
                // stored.
                if (i == currentLineIndex) {
                    lineTextPaint.setFakeBoldText(true);
                    lineTextPaint.setTextSize(currentTextSize);
                    lineTextPaint.setColor(currentTextColor);
                    layout = currentLineLayout;
                    if (layout == null) {
                        layout = createLayout(
                                getCurrentText(),
                                lineTextPaint
                        );
                    }
                    if (i > 0) {
                        top += (height + layout.getHeight()) * 0.5f + lineSpacing;
                    }
                    // The whole line is drawn in currentTextColor first, then drawn again in
                    // highlightTextColor inside one clip rectangle per wrapped line.
                    drawLayout(canvas, layout, top);
                    lineTextPaint.setColor(highlightTextColor);
                    int lineCount = layout.getLineCount();
                    // Average height of one wrapped line, used to slice the layout into one clip
                    // band each.
                    float lineHeight = layout.getHeight() * 1f / lineCount;
                    float highlightLenMax = lineTextPaint.measureText(getCurrentText());
                    float highlightLen = highlightLenMax * wordProgress / 100f;
                    for (int j = 0; j < lineCount; j++) {
                        // Band j starts at top minus half the layout height, the layout's upper
                        // edge as drawLayout places it, and spans the j-th line height.
                        lineClipRect.top = (int) (
                                j * lineHeight + top - layout.getHeight() * 0.5f
                        );
                        lineClipRect.bottom = (int) (
                                (j + 1) * lineHeight + top - layout.getHeight() * 0.5f
                        );
                        lineClipRect.left = getLineStart(layout.getLineWidth(j));
                        lineClipRect.right = getHighlightEnd(
                                layout.getLineWidth(j),
                                highlightLen,
                                highlightLen > layout.getLineWidth(j)
                        );
                        drawClippedLayout(canvas, layout, lineClipRect, top);
                        highlightLen -= layout.getLineWidth(j);
                    }
                    lineTextPaint.setFakeBoldText(false);
                } else if (userScrolling && i == centerLine) {
                    lineTextPaint.setTextSize(normalTextSize);
                    lineTextPaint.setColor(currentTextColor);
                    if (i > 0) {
                        top += (height + layout.getHeight()) * 0.5f + lineSpacing;
                    }
                    drawLayout(canvas, layout, top);
                } else {
                    lineTextPaint.setTextSize(normalTextSize);
                    lineTextPaint.setColor(normalTextColor);
                    if (i > 0) {
                        top += (height + layout.getHeight()) * 0.5f + lineSpacing;
                    }
                    drawLayout(canvas, layout, top);
                }
                height = layout.getHeight();
            }
        }
    }

    /**
     * Places the layout so its vertical center is at top and its left edge at horizontalPadding;
     * save and restore keep the translation from reaching later draws. A null layout is skipped.
     */
    private void drawLayout(Canvas canvas, StaticLayout layout, float top) {
        if (layout == null) return;
        canvas.save();
        canvas.translate(horizontalPadding, top - layout.getHeight() * 0.5f);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Same placement as drawLayout, but the clip is applied before translating, so clipRect is
     * given in the scrolled canvas space, the same space as top.
     */
    private void drawClippedLayout(
            Canvas canvas,
            StaticLayout layout,
            Rect clipRect,
            float top) {
        if (layout == null) return;
        canvas.save();
        canvas.clipRect(clipRect);
        canvas.translate(horizontalPadding, top - layout.getHeight() * 0.5f);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws the indicator icon, a divider across the middle of the view and the time label,
     * arranged by timelineType. Type 0 centers the icon in the right side margin and the time in
     * the left one: with width 1080, side margin 150 and icon 108, the icon spans 951 to 1059,
     * centered at 1005, and the text centers at 75.
     */
    private void drawTimelineText(Canvas canvas, String time) {
        if (timelineType == 0) {
            int left = getWidth() - (sideMargin + iconSize) / 2,
                    top = getHeight() / 2 - iconSize / 2,
                    right = left + iconSize,
                    bottom = top + iconSize;
            if (indicatorDrawable != null) {
                indicatorDrawable.setBounds(left, top, right, bottom);
                indicatorDrawable.draw(canvas);
            }

            canvas.drawLine(
                    sideMargin, getHeight() * 0.5f,
                    getWidth() - sideMargin, getHeight() * 0.5f,
                    dividerPaint
            );
            // Subtracting half of descent plus ascent puts the text's vertical middle on the
            // divider line. Types 1 and 2 leave their own alignment on the paint.
            centerTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(
                    time, sideMargin * 0.5f,
                    getHeight() * 0.5f - (fontMetrics.descent + fontMetrics.ascent) / 2f,
                    centerTextPaint
            );
        } else if (timelineType == 1) { // 显示在右侧
            // Type 1 puts the icon's right edge sideMargin from the right, runs the divider from
            // the left padding to the icon, and starts the left-aligned time at that same right
            // edge.
            int left = getWidth() - iconSize - sideMargin,
                    top = getHeight() / 2 - iconSize / 2,
                    right = left + iconSize,
                    bottom = top + iconSize;
            if (indicatorDrawable != null) {
                indicatorDrawable.setBounds(left, top, right, bottom);
                indicatorDrawable.draw(canvas);
            }

            canvas.drawLine(
                    horizontalPadding, getHeight() * 0.5f,
                    left, getHeight() * 0.5f,
                    dividerPaint
            );
            centerTextPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(
                    time, getWidth() - sideMargin,
                    getHeight() * 0.5f - (fontMetrics.descent + fontMetrics.ascent) / 2f,
                    centerTextPaint
            );
        } else if (timelineType == 2) { // 显示在左侧
            // Type 2 mirrors it: the icon starts sideMargin from the left, the divider runs from
            // the icon to the right padding, and the right-aligned time ends at sideMargin, left
            // of the icon.
            int left = sideMargin,
                    top = getHeight() / 2 - iconSize / 2,
                    right = left + iconSize,
                    bottom = top + iconSize;
            if (indicatorDrawable != null) {
                indicatorDrawable.setBounds(left, top, right, bottom);
                indicatorDrawable.draw(canvas);
            }

            canvas.drawLine(
                    right, getHeight() * 0.5f,
                    getWidth() - horizontalPadding, getHeight() * 0.5f,
                    dividerPaint
            );
            centerTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(
                    time, sideMargin,
                    getHeight() * 0.5f - (fontMetrics.descent + fontMetrics.ascent) / 2f,
                    centerTextPaint
            );
        }
    }

    /**
     * end() moves the animator to its final value, so scrollOffset lands on the old target rather
     * than stopping midway.
     */
    private void cancelScrollAnimation() {
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.end();
        }
    }

    private void scrollToLine(int lineIndex) {
        animateToLine(lineIndex, animDuration);
    }

    /**
     * Clamps the line's offset into the same range used for dragging and flinging, then animates
     * scrollOffset there linearly from wherever it is now; a zero duration, as in updateLayouts,
     * lands there at once.
     */
    private void animateToLine(int position, long duration) {
        float targetOffset = Math.max(
                Math.min(
                        getLineOffset(position),
                        getLineOffset(0) - getHeight() * (lineHeightPercentage - 0.5f)
                ),
                getLineOffset(lyricLines.size() - 1) - getHeight() * (lineHeightPercentage - 0.5f)
        );

        // 若动画正在执行，取消旧动画
        cancelScrollAnimation();

        scrollAnimator = ValueAnimator.ofFloat(scrollOffset, targetOffset);
        scrollAnimator.setDuration(duration);
        scrollAnimator.setInterpolator(new LinearInterpolator());

        scrollAnimator.addUpdateListener(animation -> {
            scrollOffset = (float) animation.getAnimatedValue();

            invalidate();
        });
        scrollAnimator.start();
    }

    /**
     * Height used for tap hit testing: the bold current layout for the playing line, built here if
     * missing, otherwise the row's normal-size height; out-of-range indices give 0.
     */
    private int getLineHeight(int index) {
        if (index < 0 || index >= lines.size())
            return 0;
        if (index == currentLineIndex) {
            if (currentLineLayout == null) {
                lineTextPaint.setFakeBoldText(true);
                lineTextPaint.setTextSize(currentTextSize);
                currentLineLayout = createLayout(
                        getCurrentText(),
                        lineTextPaint
                );
                lineTextPaint.setFakeBoldText(false);
            }
            return currentLineLayout.getHeight();
        } else {
            return lines.get(index).getHeight();
        }
    }

    private float getLineOffset(int position) {
        if (position >= lines.size()) return 0f;
        // Float.MIN_VALUE marks an offset not yet computed. The cached value reflects the height
        // and lineSpacing at first use; in this class it is dropped only when updateLayouts
        // replaces the rows.
        if (lines.get(position).getOffset() == Float.MIN_VALUE) {
            float offset = getHeight() / 2f;
            for (int i = 1; i <= position; i++) {
                offset -=
                        (lines.get(i - 1).getHeight() + lines.get(i).getHeight()) * 0.5f + lineSpacing;
            }
            lines.get(position).setOffset(offset);
        }
        float res = lines.get(position).getOffset();
        if (currentLineLayout == null) {
            lineTextPaint.setFakeBoldText(true);
            lineTextPaint.setTextSize(currentTextSize);
            currentLineLayout = createLayout(
                    getCurrentText(),
                    lineTextPaint
            );
            lineTextPaint.setFakeBoldText(false);
        }
        if (position > currentLineIndex) {
            if (currentLineIndex != 0) {
                res -= (
                        currentLineLayout.getHeight()
                                - lines.get(currentLineIndex).getHeight()
                );
            } else {
                res -= (
                        (currentLineLayout.getHeight()
                                - lines.get(currentLineIndex).getHeight()) * 0.5f
                );
            }
        } else if (position == currentLineIndex && currentLineIndex != 0) {
            res -= (
                    (currentLineLayout.getHeight()
                            - lines.get(currentLineIndex).getHeight()) * 0.5f
            );
        }
        return res;
    }

    /**
     * Finds the line through LyricSearch.findIndex, then sets the span the fill covers. It runs
     * from the line's start to its own end time when that is later. Otherwise it ends at the next
     * line's start, or else at the caller's duration. Example: a line at 10000 ms with no end time
     * and the next at 14000 ms gives 10000 to 14000.
     */
    private void updateProgress(long current, long duration) {
        if (!hasLyrics()) return;
        int index = LyricSearch.findIndex(lyricLines, current);
        long startTime = index < lyricLines.size() ? lyricLines.get(index).getTime() : 0L;
        if (index < lyricLines.size() && lyricLines.get(index).getEndTime() > startTime) {
            duration = lyricLines.get(index).getEndTime();
        } else if (index + 1 < lyricLines.size()) {
            duration = lyricLines.get(index + 1).getTime();
        }
        if (index != currentLineIndex) {
            currentLineIndex = index;
            lineTextPaint.setFakeBoldText(true);
            lineTextPaint.setTextSize(currentTextSize);
            currentLineLayout = createLayout(
                    getCurrentText(),
                    lineTextPaint
            );
            lineTextPaint.setFakeBoldText(false);
            // On a line change, auto-scroll starts only when the user isn't dragging and no scroll
            // animation is running; a running animation is left alone, and during a drag the view
            // just redraws to show the new bold line.
            if (!userScrolling) {
                if (scrollAnimator == null || !scrollAnimator.isRunning())
                    scrollToLine(index);
            } else invalidate();
        }
        updateWordProgress(current, startTime, duration);
    }

    /**
     * Converts the position into a percentage of the span, capped at 100; the duration > startTime
     * check keeps the divisor positive. Example: start 10000, end 14000 and position 11000 give
     * 25.
     */
    private void updateWordProgress(long current, long startTime, long duration) {
        if (duration > startTime) {
            try {
                wordProgress = (int) ((current - startTime) * 100 / (duration - startTime));
                wordProgress = Math.min(wordProgress, 100);
                highlightProgressing = true;
                invalidate();
                highlightProgressing = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
