/*
 * Drives a LyricView inside a FrameLayout measured and laid out at exactly 600 by 800, holding
 * three lines at 1000, 3000 and 5000 ms. Every seek and click its PlayClickListener receives is
 * recorded in the two lists. setProgress picks the current line from the play time. tapNextRow
 * lets the main looper run before and after a synthetic tap just under the centre, so the view's
 * scrolling and tap handling can settle. The listener's return value decides whether a tap stays a
 * seek or is also reported as a plain click.
 */
package com.fenvaro.lyriclibrary.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import listener.PlayClickListener
import model.LyricLine
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** LyricView follows the play time and a tap on a line asks to seek there. */
@RunWith(RobolectricTestRunner::class)
class LyricViewTest {
    /**
     * Each seek the listener sees, as the line's time and the tap type; JUnit makes a new instance
     * per test, so each test starts with empty lists.
     */
    private val seeks = mutableListOf<Pair<Long, Int>>()
    private val clicks = mutableListOf<Boolean>()

    private fun lyricView(acceptSeek: Boolean): LyricView {
        val view = LyricView(RuntimeEnvironment.getApplication(), null)
        val parent = FrameLayout(view.context)
        parent.addView(view)
        // Layout has to happen before any tap, because the tap's y is taken from view.height,
        // which stays zero until the parent has laid the view out.
        parent.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        parent.layout(0, 0, 600, 800)
        view.setOnPlayClickListener(object : PlayClickListener() {
            override fun onPlayClick(time: Long, type: Int): Boolean {
                seeks.add(time to type)
                return acceptSeek
            }

            override fun onClick(hasLyrics: Boolean) {
                clicks.add(hasLyrics)
            }
        })
        view.setLyricList(listOf(LyricLine(1000, 0, "one"), LyricLine(3000, 0, "two"), LyricLine(5000, 0, "three")))
        return view
    }

    /** Taps the row just below the playing one, which is centred. */
    private fun tapNextRow(view: LyricView) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val t = SystemClock.uptimeMillis()
        // 40 px below the centre is the row after the centred one. With progress at 500 the
        // centred row is "one", so the tap lands on "two" at 3000 ms.
        val y = view.height / 2f + 40f
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300f, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300f, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun currentLineFollowsThePlayTimeAndATapSeeksToTheLine() {
        val view = lyricView(acceptSeek = true)
        // 3500 ms lies between the lines at 3000 and 5000, so the earlier one, "two", is current.
        view.setProgress(3500, 60000)
        assertEquals("two", view.currentText)
        view.draw(Canvas(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)))
        // 500 ms comes before the first line at 1000, yet "one" is current: a time before every
        // line keeps the first line.
        view.setProgress(500, 60000)
        assertEquals("one", view.currentText)
        tapNextRow(view)
        assertEquals(listOf(3000L to PlayClickListener.TYPE_LINE), seeks)
        // An accepted seek moves the current line to the tapped one without any new setProgress
        // call.
        assertEquals("two", view.currentText)
        view.setProgress(7000, 60000)
        assertEquals("three", view.currentText)
    }

    @Test
    fun aSeekTheListenerRefusesBecomesAPlainClick() {
        val view = lyricView(acceptSeek = false)
        tapNextRow(view)
        assertEquals(listOf(3000L to PlayClickListener.TYPE_LINE), seeks)
        assertEquals(listOf(true), clicks)
        // A refused seek leaves the current line where setProgress put it and reports a click with
        // hasLyrics true instead.
        assertEquals("one", view.currentText)
    }
}
