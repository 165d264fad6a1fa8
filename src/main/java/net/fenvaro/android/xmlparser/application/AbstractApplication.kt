/*
 * Counts started activities through lifecycle callbacks to tell when the app comes to the front.
 * At that moment it asks AdManager for a resume ad, if the subclass's hooks allow one.
 */
package net.fenvaro.android.xmlparser.application

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.music.AdManager
import net.fenvaro.android.xmlparser.PrivacyActivity

/**
 * The app's base: when the app comes back to the front on a screen that isn't excluded, and the
 * app supports it and is ready, the ad layer gets its resume turn (an app-open ad).
 */
abstract class AbstractApplication : Application() {
    /**
     * Changed only in lifecycle callbacks, which run on the main thread. Going from screen A to
     * screen B starts B before A stops, so the count goes 1, 2, 1 and never reaches 0.
     */
    private var startedActivities = 0

    /** Screens on which coming back shows no ad. */
    open fun getExcludedActivities(): List<Class<*>> = listOf(PrivacyActivity::class.java)

    abstract fun isReady(): Boolean
    abstract fun getMode(): Int
    abstract fun isSupported(): Boolean

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // The count rises on every start, but the hooks are checked only on the step from
                // 0 to 1. The exclusion test matches the exact class, not its subclasses.
                if (startedActivities++ == 0 && isSupported() && isReady() && activity.javaClass !in getExcludedActivities()) {
                    AdManager.resumeAd(activity)
                }
            }
            override fun onActivityStopped(activity: Activity) { startedActivities-- }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
