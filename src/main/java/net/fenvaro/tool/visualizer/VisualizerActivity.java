/*
 * Shows one audio visualizer in a centered container and moves to the next type code in a list on
 * each tap. onCreate binds the container, reads the type list and audio session from the launching
 * intent, initializes the SDK and config, then builds the first view and its controller. A tap
 * advances the shared VisualizerConfig.currentIndex and replaces the view and controller with ones
 * for the type at that index. Lifecycle callbacks forward pause, start and stop to the current
 * controller, and onDestroy releases it.
 */
package net.fenvaro.tool.visualizer;

import config.VisualizerConfig;

import sdk.VisualizerSdk;

import logging.MusicLog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import core.VisualizerController;
import core.VisualizerView;

import app.player.MusicApplication;
import app.player.ViewIds;
import app.player.LayoutIds;

/**
 * Activity that shows a music visualizer.
 * Tapping the container switches to the next visualizer type.
 */
public class VisualizerActivity extends Activity implements View.OnClickListener {
    private RelativeLayout container;
    private VisualizerView visualizerView;

    private VisualizerController visualizerController;

    private int audioSessionId;
    /**
     * Type codes to cycle through. The list must hold at least one entry, because the index wrap
     * divides by its length. Code 7 selects the native simple renderer and every other code a
     * VisualizerRenderer.
     */
    private int[] visualizerTypes;

    /**
     * False while switchVisualizer is rebuilding, so a nested call returns without doing anything.
     */
    private boolean switching = true;

    private MusicApplication settingsManager;

    boolean dualMode;
    boolean visualizerReady;
    int visualizerState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityVisualizer);

        // Order matters: the container must exist before setupVisualizer adds a view to it, and
        // readIntent must fill visualizerTypes before the index is wrapped.
        initContainer();
        readIntent();
        initialize();
    }

    private void initialize() {

        VisualizerSdk.init();

        VisualizerConfig
                .setup(this, this);

        VisualizerConfig.apply();

        settingsManager = MusicApplication.getInstance();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setupVisualizer();
    }

    private void initContainer() {
        container = findViewById(ViewIds.container);
        container.setOnClickListener(this);
    }

    private void initDefaultTypes() {
        VisualizerCapabilities capabilities = new VisualizerCapabilities(this, false);
        boolean extended = capabilities.extendedTypesSupported;
        if (!extended) {
            // Four codes without extended support and six with it; the array order is the tap
            // order.
            visualizerTypes = new int[]{1, 3, 0, 2};
        } else {
            visualizerTypes = new int[]{1, 4, 3, 6, 0, 2};
        }

    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            int[] temp = intent.getIntArrayExtra("VISUALIZER_TYPE");
            if (temp != null) {
                visualizerTypes = temp;
            } else {
                initDefaultTypes();
            }
            // This is -1 when the extra is absent, while with no intent at all the field keeps its
            // default of 0. Each VisualizerController receives this value.
            audioSessionId = intent.getIntExtra("AUDIOSESSION_ID", -1);
        } else {
            initDefaultTypes();
        }
    }

    /**
     * 初始化 Visualizer 逻辑
     */
    private void setupVisualizer() {

        // wrap the current index into the range of available types
        int index = VisualizerConfig.currentIndex % visualizerTypes.length;
        // Java's % keeps the sign of the dividend, so a negative result is shifted up:
        // currentIndex -1 with 4 types gives -1 % 4 = -1, then 3.
        if (index < 0)
            index += visualizerTypes.length;
        int type = visualizerTypes[index >= visualizerTypes.length || index < 0 ? 0 : index];
        if (type == 7) { // visualizer native simple renderer
            visualizerView = new SimpleVisualizerJni(this);
        } else {
            visualizerView = new VisualizerRenderer(this, true, type);
        }

        if (visualizerView != null) {
            // State and readiness are read before initialize() runs, and they are recorded only
            // here, not in switchVisualizer.
            visualizerState = visualizerView.getState();
            visualizerReady = visualizerView.isReady();
            visualizerView.initialize();
        } else {
            visualizerState = 0;
            visualizerReady = false;
        }

        if (visualizerView != null) {
            container.addView((View) visualizerView);
        }

        if (visualizerView != null) {
            dualMode = false;
            visualizerView.start();
            // The controller ties the view to the audio session; it is the object the lifecycle
            // callbacks pause, start and stop.
            visualizerController = new VisualizerController(getApplication(), visualizerView,
                    audioSessionId);
            visualizerController.start();
        }

        // 设置自适应比例
        Point point = visualizerView.computeSize(VisualizerConfig.WIDTH, VisualizerConfig.HEIGHT);
        // Size comes from computeSize against the configured WIDTH and HEIGHT, and the view is
        // centered in the container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(point.x,
                point.y);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ((View) visualizerView).setLayoutParams(layoutParams);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.container) {
            // Pre-increment, then wrap: with 4 types, index 3 becomes 4 and resets to 0. The index
            // is a static field of VisualizerConfig, so it outlasts this activity instance.
            if (++VisualizerConfig.currentIndex >= visualizerTypes.length) {
                VisualizerConfig.currentIndex = 0;
            }
            switchVisualizer();
            MusicLog.log("nsc", " ==" + VisualizerConfig.currentIndex);
        }

    }

    private void switchVisualizer() {
        if (!switching)
            return;
        switching = false;
        // The old controller is released before its view is detached and released, so it no longer
        // drives a view that is being torn down.
        if (visualizerController != null) {
            visualizerController.release();
            visualizerController = null;
        }

        if (visualizerView != null) {
            container.removeView((View) visualizerView);
            visualizerView.release();
            visualizerView = null;
        }

        // wrap the current index into the range of available types
        int index = VisualizerConfig.currentIndex % visualizerTypes.length;
        if (index < 0)
            index += visualizerTypes.length;
        int type = visualizerTypes[index < visualizerTypes.length && index >= 0 ? index : 0];

        // Unlike setupVisualizer, this path does not call initialize() or start() on the new view;
        // only its new controller is started.
        if (type == 7) { // visualizer native simple renderer
            visualizerView = new SimpleVisualizerJni(this);
        } else {
            visualizerView = new VisualizerRenderer(this, true, type);
        }

        // 设置自适应比例
        Point point = visualizerView.computeSize(VisualizerConfig.WIDTH, VisualizerConfig.HEIGHT);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(point.x,
                point.y);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ((View) visualizerView).setLayoutParams(layoutParams);

        container.addView((View) visualizerView);
        visualizerController = new VisualizerController(getApplication(), visualizerView,
                audioSessionId);
        visualizerController.start();
        // Switching is re-enabled only after the new view and controller are in place.
        switching = true;
    }

    private void releaseVisualizer() {
        // When a controller exists, only the controller is released. The view is stopped and
        // released directly only when there is no controller.
        if (visualizerController != null) {
            visualizerController.release();
            visualizerController = null;
        } else if (visualizerView != null) {
            visualizerView.stop();
            visualizerView.release();
            visualizerView = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseVisualizer();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (visualizerController != null) {
            // Pauses on leaving the foreground; onStop later calls stop() on the same controller.
            visualizerController.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visualizerController != null) {
            // Both onStart and onResume start the controller, so coming back from a stopped state
            // calls start() twice in a row.
            visualizerController.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (visualizerController != null) {
            visualizerController.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (visualizerController != null) {
            visualizerController.stop();
        }
    }

}
