/*
 * Tests the visualizers on fake audio data. CaptureSizeShadow, installed for VisualizerTest
 * through @Config, answers the static capture-size query with 128 to 1024. The first test only
 * checks that a very tall view accepts an FFT frame without throwing. The second opens
 * VisualizerActivity and switches it to the dot renderer. It then feeds one FFT frame through
 * Robolectric's Visualizer shadow and counts the dots drawn on a recording canvas.
 */
package music.player.equalizer.bass.boost

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.media.audiofx.Visualizer
import android.widget.RelativeLayout
import app.player.ViewIds
import config.VisualizerConfig
import core.VisualizerController
import net.fenvaro.tool.visualizer.SimpleVisualizerJni
import net.fenvaro.tool.visualizer.VisualizerActivity
import net.fenvaro.tool.visualizer.VisualizerRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import music.player.equalizer.bass.boost.view.visualizer.VariousThemeVisualizerView
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyCanvas
import org.robolectric.shadows.ShadowVisualizer
import stubs.media.MediaRun
import java.io.File
import kotlin.math.roundToInt

/** Robolectric's Visualizer leaves the capture size range to the audio effect, absent here. */
@Implements(Visualizer::class)
class CaptureSizeShadow : ShadowVisualizer() {
    companion object {
        @JvmStatic @Implementation fun getCaptureSizeRange() = intArrayOf(128, 1024)
    }
}

/** The full-screen visualizer on the music service's audio session. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CaptureSizeShadow::class])
class VisualizerTest {
    @get:Rule val folder = TemporaryFolder()

    /**
     * Reads a private field by reflection; getDeclaredField looks only in the object's own class,
     * so the field must be declared there, not inherited.
     */
    private fun field(owner: Any, name: String) =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    @Test
    fun aTallNowPlayingVisualizerTakesTheSpectrum() {
        val view = VariousThemeVisualizerView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build())
        view.layout(0, 0, 600, 60_000)
        // No assertion follows: the test fails only if laying out at 60000 px high or taking this
        // frame throws.
        view.pushFft(ByteArray(128) { -100 })
    }

    @Test
    fun barsFollowTheSpectrumOfASine() {
        MediaRun.writeWav(File(folder.root, "a.wav"), 10_000, "Alpha")
        PlayerRun.setUp(folder.root)
        PlayerRun.service()
        // Index 0 makes the activity open on the first type of the list, 7.
        VisualizerConfig.currentIndex = 0
        // The types that the intent names: first 7, the native simple renderer.
        val types = Intent().putExtra("VISUALIZER_TYPE", intArrayOf(7, 0))
        val activity = Robolectric.buildActivity(VisualizerActivity::class.java, types).setup().get()
        val container = activity.findViewById<RelativeLayout>(ViewIds.container)
        assertTrue(container.getChildAt(0) is SimpleVisualizerJni)
        // A tap moves on to the next type: here type 0, the dots of CircleVisualizer.
        VisualizerConfig.currentIndex = (field(activity, "visualizerTypes") as IntArray).indexOf(0) - 1
        container.performClick()
        val view = container.getChildAt(0) as VisualizerRenderer
        // 600 by 300 px, the size the arithmetic of the assertion below rests on.
        view.layout(0, 0, 600, 300)

        // A sine on bin 5: its FFT is Im5 = -100 and nothing else.
        val controller = field(activity, "visualizerController") as VisualizerController
        shadowOf(field(controller, "visualizer") as Visualizer).apply {
            setSource(object : ShadowVisualizer.VisualizerSource {
                // Visualizer.getFft packs the real and imaginary parts of bin k at 2k and 2k + 1,
                // so Im5 sits at 2 × 5 + 1 = 11; returning 0 reports success.
                override fun getFft(fft: ByteArray): Int { fft.fill(0); fft[11] = -100; return 0 }
            })
            // Delivers the frame to the capture listener that the controller registered, as a
            // capture from the audio session would.
            triggerDataCapture()
        }

        // A Canvas with no bitmap: the drawing is only recorded by Robolectric's legacy canvas
        // shadow and read back below.
        val canvas = Canvas()
        view.draw(canvas)
        val drawn = Shadow.extract<ShadowLegacyCanvas>(canvas)
        // Only circles in the dot colour count. Each is grouped by column as (centerX - 6) / 6
        // rounded, so a dot centred at 570 falls in column 94, and each count is how many dots
        // that column drew.
        val dots = (0 until drawn.circlePaintHistoryCount).map { drawn.getDrawnCircle(it) }
            .filter { it.paint.color == Color.parseColor("#D9D9D9") }
            .groupingBy { ((it.centerX - 6) / 6).roundToInt() }.eachCount()
        // 99 columns of 3 px dots 6 px apart, read from bin 99 down: bin 5 is column 94. 300 px
        // hold 50 dots, 128 / 50 = 2 a dot: 100 makes 50, and the mean with the neighbours 16 each.
        assertEquals(mapOf(93 to 16, 94 to 16, 95 to 16), dots)
    }
}
