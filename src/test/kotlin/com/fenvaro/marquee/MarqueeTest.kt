/*
 * Checks CrashHandler.refreshMarquee against the settings stored by MarqueeSettings3Activity.
 * While the switch is off, the marquee stays stopped even when the playing flag is true. Once the
 * switch is on and a colour is picked, the marquee runs only while that flag is true, and it takes
 * the picked colour. The settings screen's own preview starts as soon as the switch and colour
 * change.
 */
package com.fenvaro.marquee

import android.widget.RadioGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.fenvaro.marquee.ui.MarqueeSettings3Activity
import com.fenvaro.marquee.view.MarqueeView
import crash.CrashHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import res.R

/** The marquee settings switch the edge light on and pick its colour; it runs while music plays. */
@RunWith(RobolectricTestRunner::class)
class MarqueeTest {
    @Test
    fun theSettingsTurnTheMarqueeOnAndItRunsWhileMusicPlays() {
        val activity = Robolectric.buildActivity(MarqueeSettings3Activity::class.java).setup().get()
        val view = MarqueeView(activity, null)
        // Before the switch is touched the marquee stays off, even though the third argument says
        // music is playing.
        CrashHandler.refreshMarquee(activity, view, true)
        assertFalse(view.isRunning)

        activity.findViewById<SwitchCompat>(R.id.marqueeSwitch).performClick()
        // Child 2 of the colour group is the option that yields R.color.marquee_pink, which the
        // last assertion expects on the marquee.
        activity.findViewById<RadioGroup>(R.id.marqueeColors).getChildAt(2).performClick()
        assertTrue(activity.findViewById<MarqueeView>(R.id.marqueePreview).isRunning)

        CrashHandler.refreshMarquee(activity, view, false)
        assertFalse(view.isRunning)
        CrashHandler.refreshMarquee(activity, view, true)
        assertTrue(view.isRunning)
        assertEquals(ContextCompat.getColor(activity, R.color.marquee_pink), view.color)
    }
}
