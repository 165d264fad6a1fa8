/*
 * Sets the contract between the visualizer controller and a view. The controller drives the view's
 * lifecycle through start, stop and release, and pushes byte arrays of audio data into it.
 * getState lets a caller skip start on a view that is already running.
 */
package core;

import android.graphics.Point;

/**
 * A view that the visualizer controller feeds with audio data. State: 0 created, 1 initialized,
 * 2 running; release() brings it back to 0.
 */
public interface VisualizerView {
    int STATE_CREATED = 0;
    int STATE_INITIALIZED = 1;
    int STATE_RUNNING = 2;

    int getState();

    /** True once initialize() has run and until release(). */
    boolean isReady();

    void initialize();

    void start();

    void stop();

    void release();

    /** The size the view takes for a design size of width x height on this screen. */
    Point computeSize(int width, int height);

    /** FFT magnitudes, one byte a frequency bin from low to high. */
    void updateFft(byte[] magnitudes);

    /** Waveform, 8-bit unsigned samples as android.media.audiofx.Visualizer gives them. */
    void updateWaveform(byte[] waveform);
}
