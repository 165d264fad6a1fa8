/*
 * Inflates the native ad layout with no parent and returns it only when its root is a
 * LinearLayout, otherwise null.
 */
package util

import android.app.Activity
import android.view.LayoutInflater
import android.widget.LinearLayout
import res.R

/** Makes the view that a native ad is shown in (AdManager.showNativeAd). */
object NativeAdViewFactory {
    fun createView(activity: Activity): LinearLayout? =
        LayoutInflater.from(activity).inflate(R.layout.setting_native_ad, null) as? LinearLayout
}
