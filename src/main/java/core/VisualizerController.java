/*
 * Connects one audio session to a VisualizerView. start attaches an android Visualizer and enables
 * capture, and its callbacks pass the waveform on unchanged and turn FFT bytes into per-bin
 * magnitudes. pause and stop only disable capture, so a later start reuses the same Visualizer;
 * release frees it, and the next start builds a new one.
 */
package core;

import android.app.Application;
import android.media.audiofx.Visualizer;

import com.fenvaro.musiclib.service.MusicService;

import logging.AppLog;

/**
 * Captures the player's audio through android.media.audiofx.Visualizer and hands the waveform and
 * the FFT magnitudes to a VisualizerView. A session id below 0 means the music service's session.
 */
public class VisualizerController implements Visualizer.OnDataCaptureListener {
    private final VisualizerView view;
    private final int audioSessionId;
    private Visualizer visualizer;
    private byte[] magnitudes = new byte[0];

    public VisualizerController(Application application, VisualizerView view, int audioSessionId) {
        this.view = view;
        this.audioSessionId = audioSessionId;
    }

    /**
     * An id of 0 or more is used as given. Otherwise the id comes from
     * MusicService.getAudioSessionIdFromEq(), or is 0 when no service instance exists.
     */
    private int sessionId() {
        if (audioSessionId >= 0) return audioSessionId;
        MusicService service = MusicService.getInstance();
        return service != null ? service.getAudioSessionIdFromEq() : 0;
    }

    public void start() {
        try {
            if (visualizer == null) {
                visualizer = new Visualizer(sessionId());
                // The capture size can only change while the effect is disabled.
                visualizer.setEnabled(false);
                // Index 1 of the range is the largest capture size. The rate is half the maximum,
                // and both waveform and FFT data are requested.
                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate() / 2, true, true);
            }
            visualizer.setEnabled(true);
        } catch (RuntimeException e) {
            // No audio effect on this session (or no permission to record it).
            AppLog.error(e);
        }
        // Runs even when setup failed, so the view still starts, only without data.
        if (view.getState() != VisualizerView.STATE_RUNNING) view.start();
    }

    public void pause() {
        if (visualizer != null) visualizer.setEnabled(false);
    }

    public void stop() {
        pause();
        view.stop();
    }

    public void release() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
        view.stop();
        view.release();
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        view.updateWaveform(waveform);
    }

    /**
     * The FFT comes as [Re0, Re(n/2), Re1, Im1, Re2, Im2, ...]; bin k's magnitude is hypot(Re k,
     * Im k), capped at 127. Bin 0 is the DC part alone.
     */
    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        int bins = fft.length / 2;
        // The array is reused across callbacks: the view gets the same array each time, and the
        // next capture overwrites it. A 1024-byte FFT gives 512 bins.
        if (magnitudes.length != bins) magnitudes = new byte[bins];
        if (bins == 0) return;
        // Math.abs works on the promoted int, so -128 becomes 128 and is capped to 127.
        magnitudes[0] = (byte) Math.min(127, Math.abs(fft[0]));
        for (int k = 1; k < bins; k++) {
            // Example: Re 3 and Im 4 give 5; Re -100 and Im 100 give 141, which is capped to 127.
            magnitudes[k] = (byte) Math.min(127, (int) Math.hypot(fft[2 * k], fft[2 * k + 1]));
        }
        view.updateFft(magnitudes);
    }
}
