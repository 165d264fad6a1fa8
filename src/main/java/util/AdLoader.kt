/*
 * Remembers the activity passed to attach. resume hands it to the host callback's resumeAd, and
 * does nothing before attach or when no library or callback exists.
 */
package util

import android.app.Activity
import android.view.View
import library.VideoLibrary

/** The banner of a video screen: shown through the app's callback when attached, resumed with the screen. */
class AdLoader {
    private var activity: Activity? = null

    fun attach(activity: Activity, root: View) {
        this.activity = activity
    }

    fun resume() {
        activity?.let { VideoLibrary.getInstance()?.getCallback()?.resumeAd(it) }
    }

    fun pause() {}
}
