/*
 * Only passes the context and XML attributes to View; subclasses hold all drawing state and do the
 * drawing.
 */
package base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the visualizer views: a plain view that draws the levels handed to it. Subclasses keep
 * their renderers and decide how the FFT and waveform bytes are drawn.
 */
public abstract class BaseVisualizerView extends View {
    public BaseVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
