/*
 * Sets the contract that a visualizer view's drawing styles follow. The host pushes captured bytes
 * through updateFft and updateWaveform, reports size changes through resize and calls draw on each
 * frame. The renderer calls back through RenderHost to ask for redraws and read the height.
 */
package music.player.equalizer.bass.boost.view.visualizer

import android.content.Context
import android.graphics.Canvas

/**
 * One drawing style of a visualizer view: it keeps its own levels from the FFT or waveform bytes
 * pushed to it and draws them on the host view's canvas.
 */
abstract class VisualizerRenderer {
    /** The view a renderer draws on: its height, and a redraw request for animations. */
    interface RenderHost {
        fun invalidateView()
        fun getViewHeight(): Int
    }

    abstract fun init(context: Context?, renderHost: RenderHost?)
    abstract fun draw(canvas: Canvas?, height: Int)
    abstract fun updateFft(bs: ByteArray?)
    abstract fun updateWaveform(bs: ByteArray?)
    abstract fun resize(width: Int, height: Int)

    /** Stops the renderer's animation when the view leaves the window; a resize starts it again. */
    open fun release() {}
}
