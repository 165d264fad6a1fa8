/*
 * Applies the saved marquee colour to a MarqueeView and starts or stops it from two inputs: the
 * playing flag and BannerConfig's switch. refreshMarquee reruns both steps, colour first, so a
 * colour changed elsewhere is on the view before it starts.
 */
package crash

import android.app.Activity
import com.fenvaro.marquee.view.MarqueeView
import config.BannerConfig
import prefs.PreferenceStore

/**
 * Drives a screen's marquee: its colour comes from the marquee settings, and it runs only while
 * it is switched on there (not the uncaught-exception logger, which is app.crash.CrashHandler).
 */
object CrashHandler {
    /** Gives the view the colour saved on the settings screen. */
    @JvmStatic
    fun prepare(activity: Activity, view: MarqueeView) {
        // The view's current colour is passed as the default, so with nothing saved the colour
        // stays as it is.
        view.color = PreferenceStore.get(activity, MarqueeView.KEY_COLOR, view.color) as Int
    }

    /** Starts the light when enabled; otherwise stops and hides it. */
    @JvmStatic
    fun show(activity: Activity, view: MarqueeView, enabled: Boolean) {
        // A finishing activity always stops the light, even when enabled.
        if (enabled && !activity.isFinishing) view.start() else view.stop()
    }

    /** The light runs while music plays and the marquee is switched on. */
    @JvmStatic
    fun updateMarquee(activity: Activity, view: MarqueeView, playing: Boolean) {
        show(activity, view, playing && BannerConfig.isEnabled(activity))
    }

    /** As updateMarquee, taking the settings again first: they may have changed meanwhile. */
    @JvmStatic
    fun refreshMarquee(activity: Activity, view: MarqueeView, playing: Boolean) {
        prepare(activity, view)
        updateMarquee(activity, view, playing)
    }
}
