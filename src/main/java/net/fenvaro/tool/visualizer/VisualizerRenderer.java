/*
 * Hosts one fixed visualizer type. Types 0 to 2 pass the captured bytes to a renderer object that
 * draws itself; the other types are drawn here from the last copies. updateFft and updateWaveform
 * ignore data unless start has set the running state, then copy the bytes and schedule a redraw.
 * onDraw picks the drawing path by type. The view is also the renderer's RenderHost, through which
 * a renderer asks for redraws and reads the height.
 */
package net.fenvaro.tool.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;

import base.BaseVisualizerView;
import core.VisualizerView;
import music.player.equalizer.bass.boost.view.visualizer.BarVisualizer;
import music.player.equalizer.bass.boost.view.visualizer.RoundBarVisualizer;
import music.player.equalizer.bass.boost.view.visualizer.CircleVisualizer;

/**
 * The full-screen visualizer view of one type: 0 dots (CircleVisualizer), 1 outlined bars
 * (BarVisualizer), 2 rounded bars (RoundBarVisualizer), 3 waveform line, 4 radial spectrum, 6
 * mirrored spectrum; other types draw the waveform line. With fitScreen, computeSize scales the
 * design size to the screen keeping its aspect ratio.
 */
public class VisualizerRenderer extends BaseVisualizerView
        implements VisualizerView, music.player.equalizer.bass.boost.view.visualizer.VisualizerRenderer.RenderHost {
    private final boolean fitScreen;
    private final int type;
    /**
     * Null for the types without a renderer object; onDraw then draws those types itself.
     */
    private final music.player.equalizer.bass.boost.view.visualizer.VisualizerRenderer renderer;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Empty until the first update, so nothing is drawn before data arrives. Each update replaces
     * the whole array, so onDraw sees either the old array or the new one.
     */
    private volatile byte[] waveform = new byte[0];
    private volatile byte[] magnitudes = new byte[0];
    private int state = STATE_CREATED;

    public VisualizerRenderer(Context context, boolean fitScreen, int type) {
        super(context, null);
        this.fitScreen = fitScreen;
        this.type = type;
        if (type == 0) {
            renderer = new CircleVisualizer();
        } else if (type == 1) {
            renderer = new BarVisualizer();
        } else if (type == 2) {
            renderer = new RoundBarVisualizer();
        } else {
            renderer = null;
        }
        if (renderer != null) renderer.init(context, this);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels: at density 3 the line is 6 px wide.
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isReady() {
        return state != STATE_CREATED;
    }

    @Override
    public void initialize() {
        state = STATE_INITIALIZED;
    }

    /**
     * From the created state it initializes first, so a single start call is enough.
     */
    @Override
    public void start() {
        if (state == STATE_CREATED) initialize();
        state = STATE_RUNNING;
    }

    @Override
    public void stop() {
        if (state == STATE_RUNNING) state = STATE_INITIALIZED;
    }

    @Override
    public void release() {
        state = STATE_CREATED;
    }

    @Override
    public Point computeSize(int width, int height) {
        // Without fitScreen, or for a size with no area, the size comes back unchanged; this also
        // avoids dividing by zero.
        if (!fitScreen || width <= 0 || height <= 0) return new Point(width, height);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The smaller factor keeps both sides on screen. A 360 x 640 design on a 1080 x 2400
        // screen gives factors 3 and 3.75, so the factor is 3 and the size is 1080 x 1920.
        float scale = Math.min(metrics.widthPixels / (float) width, metrics.heightPixels / (float) height);
        return new Point(Math.round(width * scale), Math.round(height * scale));
    }

    @Override
    public void updateFft(byte[] magnitudes) {
        if (state != STATE_RUNNING) return;
        // The copy lets the caller reuse its buffer while drawing reads this one; postInvalidate
        // may be called from any thread.
        this.magnitudes = magnitudes.clone();
        if (renderer != null) renderer.updateFft(this.magnitudes);
        postInvalidate();
    }

    @Override
    public void updateWaveform(byte[] waveform) {
        if (state != STATE_RUNNING) return;
        this.waveform = waveform.clone();
        if (renderer != null) renderer.updateWaveform(this.waveform);
        postInvalidate();
    }

    @Override
    public void invalidateView() {
        postInvalidate();
    }

    @Override
    public int getViewHeight() {
        return getHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (renderer != null && w > 0 && h > 0) renderer.resize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (renderer != null) {
            renderer.draw(canvas, height);
        } else if (type == 4) {
            drawRadial(canvas, width, height);
        } else if (type == 6) {
            drawMirrored(canvas, width, height);
        } else {
            drawWaveform(canvas, width, height);
        }
    }

    /** 8-bit unsigned samples, 128 the middle line. */
    private void drawWaveform(Canvas canvas, int width, int height) {
        byte[] samples = waveform;
        // Fewer than two samples draw nothing, so the division by length - 1 never meets zero.
        for (int i = 1; i < samples.length; i++) {
            float x0 = width * (i - 1) / (float) (samples.length - 1);
            float x1 = width * i / (float) (samples.length - 1);
            // Samples are unsigned 8-bit values held in signed bytes. Adding 128 and narrowing
            // puts 128 on the middle line, 0 at the top and 255 just above the bottom.
            float y0 = height / 2f + ((byte) (samples[i - 1] + 128)) * (height / 2f) / 128f;
            float y1 = height / 2f + ((byte) (samples[i] + 128)) * (height / 2f) / 128f;
            canvas.drawLine(x0, y0, x1, y1, linePaint);
        }
    }

    /** One spoke a bin, out from a circle of a quarter of the short side, full scale another quarter. */
    private void drawRadial(Canvas canvas, int width, int height) {
        byte[] bins = magnitudes;
        float radius = Math.min(width, height) / 4f;
        for (int i = 0; i < bins.length; i++) {
            // Angle 0 points right, and because y grows downward the spokes go round clockwise.
            double angle = 2 * Math.PI * i / bins.length;
            // The spoke grows with the bin's absolute value: in a 1080 x 1920 view the radius is
            // 270, and a bin of 64 gives a 135 px spoke.
            float length = radius * Math.abs(bins[i]) / 128f;
            float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
            canvas.drawLine(width / 2f + radius * cos, height / 2f + radius * sin,
                    width / 2f + (radius + length) * cos, height / 2f + (radius + length) * sin, linePaint);
        }
    }

    /** One line a bin, up and down from the middle, full scale reaching the edges. */
    private void drawMirrored(Canvas canvas, int width, int height) {
        byte[] bins = magnitudes;
        for (int i = 0; i < bins.length; i++) {
            // Each line sits in the middle of its slot: a width of 1000 and 10 bins put the lines
            // at 50, 150 and so on.
            float x = width * (i + 0.5f) / bins.length;
            float half = (height / 2f) * Math.abs(bins[i]) / 128f;
            canvas.drawLine(x, height / 2f - half, x, height / 2f + half, linePaint);
        }
    }
}
