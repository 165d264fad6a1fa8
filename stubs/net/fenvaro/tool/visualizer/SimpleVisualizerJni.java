// Stand-in for the visualizer's native simple renderer (a JNI library that is not part of the
// sources). Its native side turned the captured waveform into spectrum bands; here that FFT and
// magnitude work is done in plain Java, and the bands are drawn as bars on a Canvas.
package net.fenvaro.tool.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import core.VisualizerView;

public class SimpleVisualizerJni extends android.view.View implements VisualizerView {
    private static final int BANDS = 32;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] bands = new float[BANDS];
    private int state = STATE_CREATED;

    public SimpleVisualizerJni(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    /** The native library would be loaded here; the Java code below stands in for it. */
    public static void loadLibrary() {
    }

    /**
     * Spectrum of 8-bit unsigned samples: a radix-2 FFT over the largest power-of-two prefix, the
     * magnitudes of bins 1..n/2 grouped into bands.length equal bands (each the loudest of its
     * bins) and scaled so a full-scale sine gives 1.
     */
    static void nativeProcess(byte[] waveform, float[] bands) {
        int n = Integer.highestOneBit(Math.max(waveform.length, 1));
        java.util.Arrays.fill(bands, 0f);
        if (n < 2) return;
        double[] re = new double[n];
        double[] im = new double[n];
        for (int i = 0; i < n; i++) re[i] = (byte) (waveform[i] + 128) / 128.0;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) j ^= bit;
            j ^= bit;
            if (i < j) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double angle = -2 * Math.PI / len;
            for (int start = 0; start < n; start += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(angle * k), wi = Math.sin(angle * k);
                    int a = start + k, b = a + len / 2;
                    double xr = re[b] * wr - im[b] * wi, xi = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - xr; im[b] = im[a] - xi;
                    re[a] += xr; im[a] += xi;
                }
            }
        }
        int bins = n / 2;
        for (int k = 1; k <= bins; k++) {
            int band = Math.min(bands.length - 1, (k - 1) * bands.length / bins);
            float magnitude = (float) Math.min(1.0, Math.hypot(re[k % n], im[k % n]) / bins);
            bands[band] = Math.max(bands[band], magnitude);
        }
    }

    @Override public int getState() { return state; }
    @Override public boolean isReady() { return state != STATE_CREATED; }
    @Override public void initialize() { state = STATE_INITIALIZED; }
    @Override public void start() { state = STATE_RUNNING; }
    @Override public void stop() { if (state == STATE_RUNNING) state = STATE_INITIALIZED; }
    @Override public void release() { state = STATE_CREATED; }

    @Override
    public Point computeSize(int width, int height) {
        return new Point(width, height);
    }

    /** The native renderer worked from the waveform alone. */
    @Override
    public void updateFft(byte[] magnitudes) {
    }

    @Override
    public void updateWaveform(byte[] waveform) {
        if (state != STATE_RUNNING) return;
        synchronized (bands) {
            nativeProcess(waveform, bands);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barWidth = getWidth() / (float) BANDS;
        synchronized (bands) {
            for (int i = 0; i < BANDS; i++) {
                canvas.drawRect(i * barWidth + 1, getHeight() * (1 - bands[i]), (i + 1) * barWidth - 1, getHeight(), paint);
            }
        }
    }
}
