/*
 * Holds static visualizer settings that every screen shares for the life of the process. It also
 * sets up one window: setup stores an activity, and the next apply flags that activity's window.
 */
package config;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * Settings of the full-screen visualizer: the design size its views are scaled from, and the index
 * of the visualizer type shown, kept for the app's lifetime so a new screen opens on the last one.
 */
public class VisualizerConfig {
    /** Design size of a visualizer view; computeSize() fits it to the screen. */
    public static int WIDTH = 1080;
    public static int HEIGHT = 720;

    public static int currentIndex = 0;

    private static Activity activity;

    /** Remembers the screen that apply() sets up. */
    public static void setup(Context context, Activity screen) {
        activity = screen;
    }

    /** Keeps the screen on and hides the status bar while the visualizer shows. */
    public static void apply() {
        if (activity == null) return;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Dropping the reference makes apply one-shot: a second call returns at once until setup
        // runs again.
        activity = null;
    }
}
