/*
 * The class lock makes concurrent first calls run loadLibrary once; if loadLibrary throws, the
 * flag stays false and the next call tries again.
 */
package sdk;

import net.fenvaro.tool.visualizer.SimpleVisualizerJni;

/** Loads the visualizer's native part once per process. */
public class VisualizerSdk {
    private static boolean initialized;

    public static synchronized void init() {
        if (initialized) return;
        SimpleVisualizerJni.loadLibrary();
        initialized = true;
    }
}
