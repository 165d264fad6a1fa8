/*
 * Checks, under Robolectric, that each ad path lets the user go on when no ad can be had. The
 * finishing gate calls its callback at once. The ad slot first holds a banner view and is emptied
 * once the main looper delivers the failed request. An interstitial whose load fails reports a
 * failure, stays not ready and refuses to show.
 */
package app.ads

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import app.player.ads.AdManager
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** With no ad to be had, the ad gates let the user's action go on. */
@RunWith(RobolectricTestRunner::class)
class AdGateTest {
    /**
     * One activity, created and taken through its lifecycle by setup(), is the context for every
     * test.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun gateWithNoAdRunsTheHomeScreensCallback() {
        var opened = false
        AdManager.finishWithCallback(activity, object : AdManager.AdCallback {
            override fun onComplete() {
                opened = true
            }
        })
        assertTrue(opened)
    }

    @Test
    fun adPlaceAsksAdMobAndIsEmptiedOnNoFill() {
        val place = FrameLayout(activity)
        app.music.AdManager.showNativeAd(activity, place, true)
        assertTrue(place.getChildAt(0) is AdView)
        // Running the looper delivers the load failure; the slot is cleared only after that.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, place.childCount)
    }

    @Test
    fun interstitialThatFailsToLoadIsNotShown() {
        val manager = object : InterstitialManager() {}
        var failure: String? = null
        manager.requestAd(activity, "unit", null) { failure = it }
        shadowOf(Looper.getMainLooper()).idle()
        // The failure callback receives a message, so a failed load is reported and not silently
        // dropped.
        assertNotNull(failure)
        assertFalse(manager.isReady)
        assertFalse(manager.show(activity, "home", null))
    }
}
