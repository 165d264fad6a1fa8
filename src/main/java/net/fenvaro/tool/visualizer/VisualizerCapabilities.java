/*
 * Decides once, at construction, whether the extended visualizer types may be offered, from a
 * caller flag and the system's low-RAM flag.
 */
package net.fenvaro.tool.visualizer;

import android.app.ActivityManager;
import android.content.Context;

/**
 * What this device's visualizer screen can show. The extended types (radial and mirrored spectra)
 * draw several times as much per frame, so low-RAM devices keep to the basic ones; forceBasic
 * keeps to them everywhere.
 */
public class VisualizerCapabilities {
    public final boolean extendedTypesSupported;

    public VisualizerCapabilities(Context context, boolean forceBasic) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager counts as no support.
        extendedTypesSupported = !forceBasic && manager != null && !manager.isLowRamDevice();
    }
}
