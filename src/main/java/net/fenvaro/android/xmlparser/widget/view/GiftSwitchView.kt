/*
 * Holds the feed app that the gift menu item shows and uses the app's name as the content
 * description for accessibility services. release drops the app and the click listener, which
 * holds the activity.
 */
package net.fenvaro.android.xmlparser.widget.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import net.fenvaro.android.xmlparser.FeedApp

/** The gift menu item's view: it stands for one app of the feed (FeedLoader.bindGiftMenu). */
class GiftSwitchView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    var app: FeedApp? = null
        private set

    fun show(app: FeedApp) {
        this.app = app
        contentDescription = app.name
    }

    /** Lets go of the app and the click listener once the screen closes. */
    fun release() {
        app = null
        setOnClickListener(null)
    }
}
